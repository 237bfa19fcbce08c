/*
 * Lists the device's cameras by lazily creating a Camera2 enumerator only when the system reports
 * a camera feature, then mapping each device name to a camera entry with its front-facing flag.
 */
package hardware

import am.webrtc.Camera2Enumerator
import android.content.Context
import android.content.pm.PackageManager
import app.bluetooth.device.CameraInfo
import net.evvotec.logger.LoggerFactory

class BluetoothManager(context: Context) {
    private val logger = LoggerFactory.createLogger("CameraApi", "Other")
    private val hasCameraFeature: Boolean by lazy {
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }
    private val enumerator: Camera2Enumerator? by lazy {
        if (hasCameraFeature) {
            Camera2Enumerator(context)
        } else {
            null
        }
    }

    val availableCameras: List<CameraInfo> by lazy {
        arrayListOf<CameraInfo>().apply {
            try {
                // Without a camera feature the enumerator is null and the list stays empty.
                enumerator?.let { cameraEnumerator ->
                    cameraEnumerator.deviceNames.map {
                        val isFrontFacing = cameraEnumerator.isFrontFacing(it)
                        add(CameraInfo(it, isFrontFacing))
                    }
                }
            } catch (e: Exception) {
                logger.e("get availableCameras", e)
            }
        }
    }
}
