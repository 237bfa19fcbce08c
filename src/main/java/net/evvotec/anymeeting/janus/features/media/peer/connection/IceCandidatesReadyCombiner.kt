/*
 * Combines two readiness flags, returning true only when both are true.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

internal class IceCandidatesReadyCombiner : suspend (Boolean, Boolean) -> Boolean {
    override suspend fun invoke(first: Boolean, second: Boolean): Boolean = second && first
}
