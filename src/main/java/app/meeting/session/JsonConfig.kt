package app.meeting.session

import kotlinx.serialization.json.Json

object JsonConfig {
    /**
     * Shared by request bodies; the three builder steps are applied in this order.
     */
    val defaultJson = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
    }

    val lenientJson = Json {
        ignoreUnknownKeys = true
    }

    /**
     * The Janus and client-event messages read this name; it is the default configuration.
     */
    val json get() = defaultJson
}
