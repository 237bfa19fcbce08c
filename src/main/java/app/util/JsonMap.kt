/*
 * Converts between plain maps and kotlinx JSON objects. Maps go through buildJsonObject, which
 * recurses via toJsonElement into nested maps and collections; toPlainMap walks a JsonObject with
 * MapEntryCopier, which recurses back for nested objects.
 */
package app.util

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * Booleans, null and any other type yield null, so callers drop them; e.g. listOf(1, true) becomes
 * [1].
 */
private fun toJsonElement(o: Any?): JsonElement? {
    return when {
        o is JsonElement -> o

        o is MutableMap<*, *> -> {
            buildJsonObject(o)
        }

        o is Collection<*> -> {
            JsonArray(o.mapNotNull { toJsonElement(it) })
        }

        o is Number -> {
            JsonPrimitive(o)
        }

        o is String -> {
            JsonPrimitive(o)
        }

        else -> {
            null
        }
    }
}

// Only mutable maps are converted; entries whose value has no JSON form are skipped.
private fun buildJsonObject(map: Map<*, *>?): JsonObject {
    return JsonObject(
        (map as? MutableMap<*, *>)?.mapNotNull { (k, v) ->
            k as String to (toJsonElement(v) ?: return@mapNotNull null)
        }?.toMap() ?: emptyMap()
    )
}

fun JsonElement.toPlainMap(): Map<String, Any> {
    val result = LinkedHashMap<String, Any>()
    // jsonObject throws if the receiver is not a JSON object.
    jsonObject.forEach(MapEntryCopier(result))
    return result
}

fun Map<String, Any?>?.toJsonObject(): JsonObject = buildJsonObject(this)
