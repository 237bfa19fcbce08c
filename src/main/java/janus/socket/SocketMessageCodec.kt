/*
 * Converts between raw socket text and typed values with the default JSON configuration. Only
 * MessageEvent requests are accepted and turned into an event name plus arguments; incoming text
 * becomes a NodeEvent whose data is decoded on demand.
 */
package janus.socket

import app.events.MessageEvent
import app.events.NodeEvent
import app.meeting.session.JsonConfig
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import messages.SocketEvent
import messages.Request2 as SocketRequest
import net.evvotec.logger.AppLogger
import org.json.JSONObject

class SocketMessageCodec(
    private val logger: AppLogger,
) : SessionStore {
    /**
     * A String serializer returns the key unparsed; any other decodes the key as JSON and throws
     * on malformed text.
     */
    override fun <T> getOrFetch(key: String, serializer: KSerializer<T>): T {
        return if (serializer != String.serializer())
            JsonConfig.defaultJson.decodeFromString(serializer, key)
        else key as T
    }

    override fun putValue(message: SocketRequest, response: SocketEvent): Boolean {
        return message is MessageEvent<*>
    }

    override fun hasValue(message: SocketRequest): Boolean {
        return message is MessageEvent<*>
    }

    override fun getStringValue(event: SocketRequest): String {
        return (event as MessageEvent<*>).eventName
    }

    override fun getValues(event: SocketRequest): Array<Any?> {
        event as MessageEvent<*>
        // Fallback order: parsed toJson text, then data if already a JSONObject, then an empty
        // object; unparsable text moves on to the next choice.
        val json = event.toJson()?.runCatching { JSONObject(this) }?.getOrNull()
            ?: event.data as? JSONObject ?: JSONObject()
        // A null message is dropped, so the array holds one or two entries, with the JSON object
        // last.
        return listOfNotNull(event.message, json).toTypedArray()
    }

    override fun <T> getOrFetchItem(event: SocketEvent, serializer: KSerializer<T>): T? {
        if (event is NodeEvent) {
            if (serializer == NodeEvent.serializer()) return event as T
            if (serializer == String.serializer()) {
                val value = event.data
                // Empty objects, empty arrays and JSON null fall back to the raw message
                val result = if (value != null
                    && !(value is JsonObject && value.isEmpty())
                    && !(value is JsonArray && value.isEmpty())
                    && value !is JsonNull
                )
                    // String primitives give their unquoted content; other values give their JSON
                    // text, e.g. the number 42 becomes "42".
                    if (value is JsonPrimitive && value.isString) value.content else value.toString()
                else null
                return (result ?: event.message) as T?
            }
            // Other serializers decode the data element; a failure is logged and yields null, as
            // does missing data or a non-NodeEvent.
            try {
                event.data?.let {
                    return JsonConfig.defaultJson.decodeFromJsonElement(serializer, it)
                }
            } catch (ex: Exception) {
                logger.w("failed to decode ${event.message} from ${event.data}", ex)
            }
        }
        return null
    }

    override fun getKey(event: String): SocketEvent {
        return JsonConfig.defaultJson.decodeFromString<NodeEvent>(event).apply {
            payload = event
        }
    }
}
