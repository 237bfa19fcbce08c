/*
 * Holds a string-keyed map whose values may be null; equality and hashing compare the maps.
 */
package firebase

data class FirebaseInfo(val data: Map<String, Any?>)
