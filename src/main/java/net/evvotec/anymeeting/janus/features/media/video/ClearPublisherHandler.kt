/*
 * Clears the manager's current publisher by setting its value to null.
 */
package net.evvotec.anymeeting.janus.features.media.video

class ClearPublisherHandler(private val manager: VideoOutManager) {
    fun handle() {
        manager.getPublisher().value = null
    }
}
