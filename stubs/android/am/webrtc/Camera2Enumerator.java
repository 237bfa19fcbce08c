// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import java.util.ArrayList;
import java.util.List;

/** Lists the cameras the system's CameraManager knows; the capturers it makes are stand-in devices. */
public class Camera2Enumerator implements CameraEnumerator {
  private final Context context;
  final CameraManager cameraManager;

  public Camera2Enumerator(Context context) {
    this.context = context;
    this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
  }

  /**
   * Always true in this stub; WebRTC's returns false when a camera's hardware level is legacy.
   */
  public static boolean isSupported(Context context) {
    return true;
  }

  @Override
  public String[] getDeviceNames() {
    try {
      return cameraManager.getCameraIdList();
    } catch (CameraAccessException | RuntimeException e) {
      return new String[] {};
    }
  }

  private Integer facing(String deviceName) {
    try {
      return cameraManager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING);
    } catch (CameraAccessException | RuntimeException e) {
      return null;
    }
  }

  @Override
  public boolean isFrontFacing(String deviceName) {
    Integer f = facing(deviceName);
    return f != null && f == CameraCharacteristics.LENS_FACING_FRONT;
  }

  @Override
  public boolean isBackFacing(String deviceName) {
    Integer f = facing(deviceName);
    return f != null && f == CameraCharacteristics.LENS_FACING_BACK;
  }

  /**
   * Returns the Device stub instead of a Camera2Capturer that opens the camera.
   */
  @Override
  public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
    return new CameraVideoCapturer.Device(this, deviceName, eventsHandler);
  }
}
