/*
 * Forwards each capture size to the owner's current capturer; sizes that arrive while no capturer
 * exists are dropped.
 */
package app.janus.flow

import video.VideoOutManager

import app.call.config.CaptureSize

class CapturerUpdateCollector(

    private val owner: VideoOutManager

) : suspend (CaptureSize) -> Unit {

    override suspend fun invoke(
        size: CaptureSize
    ) {

        owner.subscriberState
            .value
            ?.changeCaptureSize(size)
    }
}
