package app.call.config

import app.call.media.BackgroundEffect

/**
 * Camera publisher; always non-primary, and a null cameraId means no source.
 */
data class CameraCapturerConfig(
    private val cameraId: String?,
    private val filter: BackgroundEffect,
    private val config: VideoPublisherConfig,
) : BasePublisherConfig(config, false) {
    override fun hasSource() = cameraId != null

    fun getCameraId() = cameraId

    fun getConfig() = config

    fun getFilter() = filter
}
