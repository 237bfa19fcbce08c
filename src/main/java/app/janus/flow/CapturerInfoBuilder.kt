/*
 * Builds a CameraCapturerConfig in which the session id becomes the camera id, the background
 * effect becomes the filter, and the publisher config is passed through.
 */
package app.janus.flow

import app.call.config.CameraCapturerConfig
import app.call.config.VideoPublisherConfig
import app.call.media.BackgroundEffect

internal class CapturerInfoBuilder {

    suspend operator fun invoke(
        sessionId: String?,
        capturer: BackgroundEffect,
        config: VideoPublisherConfig,
    ) = CameraCapturerConfig(
        cameraId = sessionId,
        filter = capturer,
        config = config,
    )

}
