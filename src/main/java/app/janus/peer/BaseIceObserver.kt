/*
 * Returns true only when ICE gathering is complete and everything is ready.
 */
package app.janus.peer

class BaseIceObserver {
    suspend operator fun invoke(isComplete: Boolean, allReady: Boolean): Boolean {
        return isComplete && allReady
    }
}
