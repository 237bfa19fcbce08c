/*
 * Builds analytics records for a meeting session from mutable state held in a singleton.
 * updateSession derives the server, namespace, client and source keys from connection data, and
 * each builder stamps those keys, sessionId and the current time onto its record. Incoming Janus
 * events and outgoing plugin requests are reduced to short type strings by parsing their JSON, and
 * connection states map to fixed labels. Text and Janus-event records are built only while
 * sourceTag is non-empty, so updateSession must run before them and clearSourceTag stops them.
 */
package app.analytics3

import app.call.media.NodeConnectionInfo
import app.janus.connection.ConnectionState
import app.janus.event.JanusEvent
import app.meeting.session.JsonConfig
import belmevan.BelmeVanEvent
import belmevan.BelmeVanEvent2
import belmevan.BelmeVanJanusEvent
import belmevan.BelmeVanNote
import janus.event.NodeEventInitialPayload
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import app.janus.data.PluginRequest
import messages.Request2

object AnalyticsEventFactory {
    /**
     * Shared by every builder; all start empty, so records built before updateSession carry empty
     * keys.
     */
    var sessionId: String = ""
    var deviceId: String = ""
    var instanceId: String? = ""
    var namespaceKey: String = ""
    var jsUrl: String = ""
    var serverUrl: String = ""
    var clientKey: String = ""
    var sourceTag: String = ""

    /**
     * Returns null when the key is missing or its value is not a JSON object, so chained lookups
     * stop instead of throwing.
     */
    private fun JsonObject.getJsonObject(key: String): JsonObject? {
        val map: Map<String, JsonElement?> = this
        return map.getOrDefault(key, null)?.let { element ->
            runCatching { element.jsonObject }.getOrNull()
        }
    }

    /**
     * Returns the primitive's content, or null when the key is missing or the value is an object
     * or array.
     */
    private fun JsonObject.getJsonString(key: String): String? {
        val map: Map<String, JsonElement?> = this
        return map.getOrDefault(key, null)?.let { element ->
            runCatching { element.jsonPrimitive.content }.getOrNull()
        }
    }

    // Drops the scheme and everything from the '.' handled by l_2.a0.
    fun String.hostFromUrl(): String {
        return try {
            val k = indexOf("://")
            val i = if (k >= 0) k + 3 else 0
            substringBefore('.').substring(i)
        } catch (e: Exception) {
            e.printStackTrace()
            this
        }
    }

    /**
     * Not gated on sourceTag; items holds the client key, then the namespace key.
     */
    fun createSessionInfo(): BelmeVanNote {
        return BelmeVanNote(
            session = sessionId,
            items = listOf(clientKey, namespaceKey),
            env = sourceTag,
            time = System.currentTimeMillis()
        )
    }

    fun updateSession(payload: NodeEventInitialPayload, info: NodeConnectionInfo) {
        serverUrl = payload.phoneInfo.server
        jsUrl = "JS.${payload.phoneInfo.server.hostFromUrl()}"
        namespaceKey = "NS.${info.url.hostFromUrl()}"
        clientKey = "C.${info.attendantLoginInfo.attendantId}"
        sourceTag = info.meetingCode
    }

    fun createTextMessage(text: String) : BelmeVanEvent? {
        return if (sourceTag.isNotEmpty()) {
            BelmeVanEvent(
                session = sessionId,
                text = text,
                items = listOf(clientKey),
                env = sourceTag,
                time = System.currentTimeMillis()
            )
        } else null
    }

    /**
     * With a parseable payload, the first matching branch below replaces event.janus, and
     * otherwise the raw janus value is kept. A missing janus, a missing payload or an unparseable
     * payload yields no record.
     */
    fun createEventMessage(event: JanusEvent): BelmeVanEvent2? {
        if (sourceTag.isEmpty()) {
            return null
        }
        var type: String? = event.janus
        val message = event.payload

        if (type != null && message != null) {
            val responseBody = message.runCatching {
                JsonConfig.defaultJson.decodeFromString<JsonObject>(this)
            }.getOrNull()

            if (responseBody == null) {
                type = null
            } else {
                val pluginData = responseBody.getJsonObject("plugindata")
                val data = pluginData?.getJsonObject("data")

                // Order matters: an error wins over any event name, then result.event, then the
                // plugin-name keys. Example: data {"videoroom":"joined"} gives "event:joined".
                when {
                    data?.containsKey("error") == true -> {
                        type = responseBody.getJsonObject("plugindata")?.getJsonString("error")
                        type = "error:${type}"
                    }
                    data?.getJsonObject("result")?.containsKey("event") == true -> {
                        type = data?.getJsonObject("result")?.getJsonString("event")
                        type = "event:$type"
                    }
                    data?.containsKey("anymeeting") == true -> {
                        type = data?.getJsonString("anymeeting")
                        type = "event:$type"
                    }
                    data?.containsKey("videoroom") == true -> {
                        type = data?.getJsonString("videoroom")
                        type = "event:$type"
                    }
                    data?.containsKey("sip") == true -> {
                        type = data?.getJsonString("sip")
                        type = "event:$type"
                    }
                    // Only reached when no plugin data matched; a top-level
                    // {"type":"video","receiving":true} gives "media:video:true".
                    type == "media" && responseBody.containsKey("type") -> {
                        type = "media:${responseBody.getJsonString("type")}:${responseBody.getJsonString("receiving")}"
                    }
                }
            }
        } else {
            type = null
        }

        // Incoming direction: the source is jsUrl and the destination is the client key, the
        // reverse of createMessageEvent.
        return type?.let { BelmeVanJanusEvent(
            text = it,
            related = event.transaction,
            extra = event.payload,
            dest = clientKey,
            session = sessionId,
            env = sourceTag,
            src = jsUrl,
            time = System.currentTimeMillis()
        ) }
    }

    /**
     * Only plugin requests are recorded, and unlike createEventMessage this is not gated on
     * sourceTag. If the built JSON does not parse or has no body.request, the header's janus value
     * is used as is.
     */
    fun createMessageEvent(request: Request2): BelmeVanEvent2? {
        if (request !is PluginRequest<*>) {
            return null
        }
        val transaction = request.header.transaction
        val message = request.buildJson()
        var type = request.header.janus

        val responseBody = message.runCatching {
            JsonConfig.defaultJson.decodeFromString<JsonObject>(this)
        }.getOrNull()

        val req = responseBody?.getJsonObject("body")?.getJsonString("request")

        if (type == "message" && req != null) {
            val responseBody = responseBody?.getJsonObject("body")
            // keyframe is checked first, so a configure body holding both keyframe and bitrate
            // gives "message:configure:keyframe". Other requests give "message:<request>".
            type = when {
                req == "configure" && responseBody?.containsKey("keyframe") == true ->
                    "$type:configure:keyframe"
                req == "configure" && responseBody?.containsKey("substream") == true ->
                    "$type:configure:simulcast"
                req == "configure" && responseBody?.containsKey("bitrate") == true ->
                    "$type:configure:bitrate"
                else ->
                    "$type:${responseBody?.getJsonString("request")}"
            }
        }

        return BelmeVanJanusEvent(
            text = type,
            related = transaction,
            extra = message,
            dest = jsUrl,
            session = sessionId,
            env = sourceTag,
            src = clientKey,
            time = System.currentTimeMillis()
        )
    }

    /**
     * Any state outside the five listed produces no record.
     */
    fun createStateEvent(state: ConnectionState): BelmeVanEvent2? {
        val type = when (state) {
            ConnectionState.ERROR -> "error"
            ConnectionState.STARTED -> "connected"
            ConnectionState.STARTING -> "connecting"
            ConnectionState.RECONNECTING -> "reconnecting"
            ConnectionState.DISCONNECTED -> "disconnected"
            else -> {
                return null
            }
        }
        // instance is written as JSON null when instanceId is null.
        val message = JsonObject(
            mapOf(
                "server" to JsonPrimitive(serverUrl),
                "instance" to JsonPrimitive(instanceId)
            )
        ).toString()

        return BelmeVanJanusEvent(
            text = type,
            related = null,
            extra = message,
            dest = clientKey,
            session = sessionId,
            env = sourceTag,
            src = jsUrl,
            time = System.currentTimeMillis()
        )
    }

    /**
     * Stops text and Janus-event records until updateSession runs again.
     */
    fun clearSourceTag() {
        sourceTag = ""
    }
}
