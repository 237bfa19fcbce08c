// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

import android.content.Context;
import android.os.Handler;
import java.util.Arrays;

public interface CameraVideoCapturer extends VideoCapturer {
  interface CameraEventsHandler {
    void onCameraError(String errorDescription);

    void onCameraDisconnected();

    void onCameraFreezed(String errorDescription);

    void onCameraOpening(String cameraName);

    void onFirstFrameAvailable();

    void onCameraClosed();
  }

  interface CameraSwitchHandler {
    void onCameraSwitchDone(boolean isFrontCamera);

    void onCameraSwitchError(String errorDescription);
  }

  void switchCamera(CameraSwitchHandler switchEventsHandler);

  void switchCamera(CameraSwitchHandler switchEventsHandler, String cameraName);

  /**
   * A camera device stand-in: starting it reports success and hands one picture of the asked size
   * to the observer (again after each switch or format change); stopping reports the stop.
   */
  final class Device implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private final CameraEventsHandler events;
    private String cameraName;
    private SurfaceTextureHelper helper;
    private CapturerObserver observer;
    private int width;
    private int height;
    private int framerate;
    private boolean capturing;

    Device(CameraEnumerator enumerator, String cameraName, CameraEventsHandler events) {
      this.enumerator = enumerator;
      this.cameraName = cameraName;
      this.events = events;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
      this.helper = surfaceTextureHelper;
      this.observer = capturerObserver;
    }

    /**
     * Without a helper or handler, callbacks run at once on the caller's thread; WebRTC runs them
     * on the camera thread.
     */
    private void post(Runnable r) {
      Handler h = helper != null ? helper.getHandler() : null;
      if (h != null) h.post(r); else r.run();
    }

    private void deliverFrame() {
      if (!capturing || observer == null) return;
      VideoFrame frame = new VideoFrame(JavaI420Buffer.allocate(width, height), 0, System.nanoTime());
      observer.onFrameCaptured(frame);
      frame.release();
    }

    /**
     * Delivers one frame of the asked size and no more, while WebRTC's camera capturers keep
     * delivering frames at the framerate until stopped.
     */
    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
      this.width = width;
      this.height = height;
      this.framerate = framerate;
      capturing = true;
      post(() -> {
        if (events != null) events.onCameraOpening(cameraName);
        if (observer != null) observer.onCapturerStarted(true);
        deliverFrame();
        if (events != null) events.onFirstFrameAvailable();
      });
    }

    @Override
    public synchronized void stopCapture() {
      if (!capturing) return;
      capturing = false;
      post(() -> {
        if (observer != null) observer.onCapturerStopped();
        if (events != null) events.onCameraClosed();
      });
    }

    /**
     * Only sends one frame of the new size, where WebRTC's stops and restarts capture with the new
     * format.
     */
    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
      this.width = width;
      this.height = height;
      this.framerate = framerate;
      post(this::deliverFrame);
    }

    @Override
    public void dispose() {
      stopCapture();
    }

    @Override
    public boolean isScreencast() {
      return false;
    }

    @Override
    public void switchCamera(CameraSwitchHandler handler) {
      String[] names = enumerator.getDeviceNames();
      if (names.length < 2) {
        if (handler != null) handler.onCameraSwitchError("No camera to switch to.");
        return;
      }
      int i = Arrays.asList(names).indexOf(cameraName);
      switchCamera(handler, names[(i + 1) % names.length]);
    }

    @Override
    public void switchCamera(CameraSwitchHandler handler, String name) {
      if (!Arrays.asList(enumerator.getDeviceNames()).contains(name)) {
        if (handler != null) handler.onCameraSwitchError("Attempted to switch to unknown camera device " + name);
        return;
      }
      cameraName = name;
      post(() -> {
        deliverFrame();
        if (handler != null) handler.onCameraSwitchDone(enumerator.isFrontFacing(name));
      });
    }

    public String getCameraName() {
      return cameraName;
    }
  }
}
