/*
 * Makes Robolectric's shadows report one camera: the package manager claims the any-camera feature
 * and the camera manager lists a camera under [id] whose characteristics carry only a lens
 * direction.
 */
package collab

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

/** The device has a camera: the platform's camera feature, and camera [id] facing [facing] (by default the front camera "1"). */
fun addCamera(id: String = "1", facing: Int = CameraCharacteristics.LENS_FACING_FRONT) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
    val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
    // LENS_FACING is the only key set on the new characteristics, and it is set before the camera
    // is registered, so the camera is listed with its direction already in place.
    shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
    shadowOf(app.getSystemService(Context.CAMERA_SERVICE) as CameraManager).addCamera(id, characteristics)
}
