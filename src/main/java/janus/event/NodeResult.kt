/*
 * Serializable wrapper for a single success flag, with equality and hashing based on its value.
 */
package janus.event

import kotlinx.serialization.Serializable

@Serializable
internal class NodeResult(internal val result: Boolean) {

    override fun toString(): String = "NodeResult(success=$result)"

    /**
     * Maps true to 1 and false to 0, which matches equals.
     */
    override fun hashCode(): Int {
        return if (result) 1 else 0
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is NodeResult -> false
            else -> result == other.result
        }
    }
}
