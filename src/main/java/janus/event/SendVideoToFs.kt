/*
 * Serializable flag for sending video, plus an optional screen flag; equality and hashing use both
 * values.
 */
package janus.event

import kotlinx.serialization.Serializable

@Serializable
class SendVideoToFs(val value: Boolean, val screen: Boolean? = null) {

    override fun toString(): String = "SendVideoToFs(video=$value, screen=$screen)"

    override fun hashCode(): Int {
        var result = if (value) 1 else 0
        // Combines both fields with the 31 multiplier; a null screen adds 0, so value=true with
        // screen=null hashes to 31.
        result = 31 * result + (screen?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is SendVideoToFs -> false
            value != other.value -> false
            screen != other.screen -> false
            else -> true
        }
    }
}
