/*
 * Builds a CameraConfig from nullable inputs, passing the id and info through unchanged.
 */
package net.evvotec.anymeeting.janus.features.media.video

import camera.CameraSettings
import media.CameraConfig
import media.CameraInfo

private fun buildCameraConfig(
    cameraId: String?,
    enabled: Boolean?,
    defaultSettings: CameraSettings?,
    overrideSettings: CameraSettings?,
    info: CameraInfo?
): CameraConfig {
    return CameraConfig(
        cameraId,
        enabled ?: false,
        overrideSettings ?: defaultSettings,
        info
    )
}
