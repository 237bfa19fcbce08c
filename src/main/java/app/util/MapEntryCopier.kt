/*
 * Copies each entry of a JsonObject into result, turning nested objects into plain maps via
 * toPlainMap and arrays into lists whose elements stay JsonElements.
 */
package app.util

import java.util.function.BiConsumer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class MapEntryCopier(private val result: MutableMap<String, Any>) :
    BiConsumer<String, JsonElement> {
    override fun accept(key: String, value: JsonElement) {
        val obj = when (value) {
            is JsonArray -> value.toList()
            is JsonObject -> value.toPlainMap()
            else -> value
        }
        result[key] = obj
    }
}
