// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;

/** No GL on the JVM: a thread with a handler; the texture is made when first asked for. */
public class SurfaceTextureHelper {
  private final HandlerThread thread;
  private final Handler handler;
  private final EglBase.Context sharedContext;
  private final int oesTextureId = GlUtil.generateTexture(0x8D65);
  private SurfaceTexture surfaceTexture;
  private VideoSink listener;
  private int textureWidth;
  private int textureHeight;
  private boolean disposed;

  public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
    return new SurfaceTextureHelper(threadName, sharedContext);
  }

  /**
   * alignTimestamps is ignored here.
   */
  public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext, boolean alignTimestamps) {
    return new SurfaceTextureHelper(threadName, sharedContext);
  }

  private SurfaceTextureHelper(String threadName, EglBase.Context sharedContext) {
    this.sharedContext = sharedContext;
    thread = new HandlerThread(threadName);
    thread.start();
    handler = new Handler(thread.getLooper());
  }

  /**
   * Only stores the listener, so no frame ever reaches it here; the real helper turns each texture
   * update into a frame for it.
   */
  public void startListening(VideoSink listener) {
    if (this.listener != null) throw new IllegalStateException("SurfaceTextureHelper listener has already been set.");
    this.listener = listener;
  }

  public void stopListening() {
    listener = null;
  }

  public void setTextureSize(int textureWidth, int textureHeight) {
    if (textureWidth <= 0) throw new IllegalArgumentException("Texture width must be positive, but was " + textureWidth);
    if (textureHeight <= 0) throw new IllegalArgumentException("Texture height must be positive, but was " + textureHeight);
    this.textureWidth = textureWidth;
    this.textureHeight = textureHeight;
    SurfaceTexture st = getSurfaceTexture();
    st.setDefaultBufferSize(textureWidth, textureHeight);
  }

  public synchronized SurfaceTexture getSurfaceTexture() {
    if (surfaceTexture == null) surfaceTexture = new SurfaceTexture(oesTextureId);
    return surfaceTexture;
  }

  public Handler getHandler() {
    return handler;
  }

  public void dispose() {
    if (disposed) return;
    disposed = true;
    listener = null;
    if (surfaceTexture != null) surfaceTexture.release();
    thread.quitSafely();
  }
}
