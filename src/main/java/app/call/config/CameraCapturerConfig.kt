/*
 * Camera publisher settings: never primary, and has a source only when cameraId is non-null.
 */
package app.call.config

import app.call.media.BackgroundEffect

data class CameraCapturerConfig(
    val cameraId: String?,
    val filter: BackgroundEffect,
    val config: VideoPublisherConfig,
) : BasePublisherConfig(config, false) {
    override fun hasSource() = cameraId != null

}
