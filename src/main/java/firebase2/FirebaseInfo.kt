/*
 * Wraps an untyped string-keyed map as one data value.
 */
package firebase2

data class FirebaseInfo(
    val data: Map<String, Any>
)
