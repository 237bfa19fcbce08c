package app.meeting.session

import kotlinx.serialization.json.Json

object JsonConfig {
    /**
     * Shared by request bodies; the three builder steps are applied in this order.
     */
    val defaultJson = Json {
        e()
        c()
        f()
    }

    val lenientJson = Json {
        d()
    }
}
