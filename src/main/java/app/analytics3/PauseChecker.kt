package app.analytics3

import app.call.config.AudioMode

/** Tells whether a collection of pause reasons includes a low-bandwidth or user pause. */
object PauseChecker {
    fun isPausedByNetworkOrUser(pauseReasons: Collection<AudioMode>): Boolean {
        // An empty collection returns false.
        return pauseReasons.contains(AudioMode.LOW_BANDWIDTH) ||
                pauseReasons.contains(AudioMode.USER)
    }
}
