/*
 * Base class for plugin requests. It builds the header from the operation and PluginData, and
 * buildJson splices the payload's own JSON into the encoded header as a single object.
 */
package app.janus.data

import messages.Request2
import app.serial.AbstractDecoder
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

abstract class PluginRequest<T : AbstractDecoder>(
    operation: String,
    data: PluginData?,
    val payload: T
) : Request2() {

    val header = JanusMessageHeader(operation, data)

    // Merges the payload object into the header object as one JSON object
    override fun buildJson(): String {
        var json = Json.encodeToString(header)
        val pData = payload.toJson()

        // For example, header {"janus":"m"} plus payload {"a":1} becomes {"janus":"m","a":1}; a
        // payload of {} or empty text is skipped and the header is returned alone.
        if (pData.isNotEmpty() && pData.substringAfter('{').substringBeforeLast('}').isNotBlank()) {
            val headerIndex = json.lastIndexOf('}')
            val dataIndex = pData.indexOf('{')
            json = json.replaceRange(
                headerIndex,
                headerIndex + 1,
                if (dataIndex >= 0) pData.replaceRange(dataIndex, dataIndex + 1, ",") else pData
            )
        }

        return json
    }
}
