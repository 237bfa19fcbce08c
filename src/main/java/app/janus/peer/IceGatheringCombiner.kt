/*
 * Combines two flags into one that is true only when both are.
 */
package app.janus.peer

internal class IceGatheringCombiner : suspend (Boolean, Boolean) -> Boolean {
    override suspend fun invoke(first: Boolean, second: Boolean): Boolean {
        return second && first
    }
}
