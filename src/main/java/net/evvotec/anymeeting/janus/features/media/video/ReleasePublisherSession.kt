/*
 * Releases the current publisher session, if any, and then clears the reference to it.
 */
package net.evvotec.anymeeting.janus.features.media.video

private suspend fun VideoOutManager.releasePublisherSession() {
    publisherSession.value?.release(null)
    publisherSession.value = null
}
