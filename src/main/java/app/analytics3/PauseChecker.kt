package app.analytics3

import net.evvotec.anymeeting.janus.data.model.peer.PauseReason

/** Tells whether a collection of pause reasons includes a low-bandwidth or user pause. */
object PauseChecker {
    fun isPausedByNetworkOrUser(pauseReasons: Collection<PauseReason>): Boolean {
        // An empty collection returns false.
        return pauseReasons.contains(PauseReason.LOW_BANDWIDTH) ||
                pauseReasons.contains(PauseReason.USER)
    }
}
