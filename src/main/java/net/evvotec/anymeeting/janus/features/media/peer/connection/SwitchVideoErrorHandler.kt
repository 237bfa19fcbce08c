/*
 * Passes any switch-video error to the subscriber's setErrorFor.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

internal class SwitchVideoErrorHandler(
    private val subscriber: PeerConnectionSubscriber,
) {
    suspend operator fun invoke(error: Throwable) = subscriber.setErrorFor(error)
}
