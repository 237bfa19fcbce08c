/*
 * Serializable pair of an attendant identifier and a salt, both optional.
 */
package app.call.media

import kotlinx.serialization.Serializable

@Serializable
data class CryptoInfo(
    var attendantId: String? = null,
    var salt: String? = null
)
