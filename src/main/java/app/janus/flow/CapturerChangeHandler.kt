package app.janus.flow

import video.VideoOutManager

import app.call.config.VideoPublisherConfig

class CapturerChangeHandler(

    private val owner: VideoOutManager

) : suspend (
    VideoPublisherConfig?,
    VideoPublisherConfig
) -> Unit {

    override suspend fun invoke(
        old: VideoPublisherConfig?,
        current: VideoPublisherConfig
    ) {

        // A new capturer is needed when the codec changes or none exists yet.
        val created =
            old?.codec != current.codec ||
                    owner.subscriberState.value == null

        // On the first config old is null, so any non-null codec differs and a capturer is
        // created.
        if (created) {

            owner.subscriberState.value =
                owner.mediaController.getCaptureManager()
        }
    }
}
