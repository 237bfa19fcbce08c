// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

/**
 * No EGL on the JVM: the renderer keeps its settings, counts the frames it is given and tells its
 * events of the first frame and of each change of resolution; nothing is drawn.
 */
public class SurfaceEglRenderer implements SurfaceHolder.Callback, VideoSink {
  private final String name;
  private RendererCommon.RendererEvents events;
  private boolean mirror;
  private float layoutAspectRatio;
  private boolean firstFrameRendered;
  private int rotatedWidth;
  private int rotatedHeight;
  private int rotation;
  private long framesRendered;

  public SurfaceEglRenderer(String name) {
    this.name = name;
  }

  public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, int[] configAttributes, RendererCommon.GlDrawer drawer) {
    events = rendererEvents;
    firstFrameRendered = false;
  }

  @Override
  public synchronized void onFrame(VideoFrame frame) {
    framesRendered++;
    if (!firstFrameRendered) {
      firstFrameRendered = true;
      if (events != null) events.onFirstFrameRendered();
    }
    if (frame.getRotatedWidth() != rotatedWidth || frame.getRotatedHeight() != rotatedHeight || frame.getRotation() != rotation) {
      rotatedWidth = frame.getRotatedWidth();
      rotatedHeight = frame.getRotatedHeight();
      rotation = frame.getRotation();
      if (events != null) events.onFrameResolutionChanged(frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), rotation);
    }
  }

  public void clearImage() {
  }

  public void setMirror(boolean mirror) {
    this.mirror = mirror;
  }

  public void setLayoutAspectRatio(float layoutAspectRatio) {
    this.layoutAspectRatio = layoutAspectRatio;
  }

  public void createEglSurface(SurfaceTexture surfaceTexture) {
  }

  /**
   * Runs the callback at once on the caller's thread; the real renderer releases the EGL surface
   * on its render thread and runs the callback there afterwards.
   */
  public void releaseEglSurface(Runnable completionCallback) {
    completionCallback.run();
  }

  public void release() {
    events = null;
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
  }
}
