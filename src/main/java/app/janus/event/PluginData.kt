/*
 * Every field defaults to null, so a plugindata object without any of these keys still decodes.
 */
package app.janus.event

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The "plugindata" part of a Janus event: the plugin's name and its answer. An answer that
 * carries error_code is a plugin error (SocketResponseCodec throws it as RequestException).
 */
@Serializable
class PluginData(
    val plugin: String? = null,
    val data: Data? = null,
) {
    /**
     * result stays a raw JsonElement, left for the reader to decode into whatever shape the plugin
     * answered.
     */
    @Serializable
    class Data(
        @SerialName("error_code") val errorCode: Int? = null,
        val error: String? = null,
        @SerialName("videoroom") val videoRoom: String? = null,
        val result: JsonElement? = null,
    )
}
