/*
 * Detects cameras lazily. The camera-feature check, the Camera2 enumerator and the camera list are
 * each computed once, on the first read of availableCameras, and each step depends on the one
 * before it.
 */
package net.evvotec.anymeeting.meeting.data.datasource.hardware

import am.webrtc.Camera2Enumerator
import android.content.Context
import android.content.pm.PackageManager
import camera.CameraInfo
import net.evvotec.logger.LoggerFactory

class CameraApi(
    context: Context,
) {

    private val hasCameraLazy = lazy {
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }

    private val enumeratorLazy = lazy {
        // No enumerator is created on a device without any camera, which leaves the camera list
        // empty.
        if (hasCamera) Camera2Enumerator(context) else null
    }

    private val availableCamerasLazy = lazy {
        buildList {
            // An exception during enumeration is logged rather than thrown, and cameras added
            // before it stay in the list.
            try {
                cameraEnumerator?.apply {
                    deviceNames.forEach { deviceName ->
                        add(CameraInfo(deviceName, isFrontFacing(deviceName)))
                    }
                }
            } catch (e: Exception) {
                logger.e("get availableCameras", e)
                emptyList<CameraInfo>()
            }
        }
    }

    private val logger = LoggerFactory.createLogger("CameraApi", "Other")

    private val hasCamera by hasCameraLazy

    private val cameraEnumerator by enumeratorLazy

    val availableCameras by availableCamerasLazy

}
