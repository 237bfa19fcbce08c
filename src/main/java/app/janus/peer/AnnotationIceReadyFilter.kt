/*
 * Returns true only when ICE gathering is complete and all parts are ready.
 */
package app.janus.peer

class AnnotationIceReadyFilter {
    suspend operator fun invoke(isComplete: Boolean, allReady: Boolean): Boolean {
        return isComplete && allReady
    }
}
