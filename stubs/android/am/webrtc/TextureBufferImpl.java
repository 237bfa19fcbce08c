// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

import android.graphics.Matrix;
import android.os.Handler;
import java.util.concurrent.atomic.AtomicInteger;

public class TextureBufferImpl implements VideoFrame.TextureBuffer {
  private final int width;
  private final int height;
  private final Type type;
  private final int id;
  private final Matrix transformMatrix;
  private final Handler toI420Handler;
  private final YuvConverter yuvConverter;
  private final Runnable releaseCallback;
  private final AtomicInteger refCount = new AtomicInteger(1);

  public TextureBufferImpl(int width, int height, Type type, int id, Matrix transformMatrix,
      Handler toI420Handler, YuvConverter yuvConverter, Runnable releaseCallback) {
    this.width = width;
    this.height = height;
    this.type = type;
    this.id = id;
    this.transformMatrix = transformMatrix;
    this.toI420Handler = toI420Handler;
    this.yuvConverter = yuvConverter;
    this.releaseCallback = releaseCallback;
  }

  @Override public Type getType() { return type; }
  @Override public int getTextureId() { return id; }
  @Override public Matrix getTransformMatrix() { return new Matrix(transformMatrix); }
  @Override public int getWidth() { return width; }
  @Override public int getHeight() { return height; }

  public Handler getToI420Handler() { return toI420Handler; }

  public YuvConverter getYuvConverter() { return yuvConverter; }

  @Override
  public VideoFrame.I420Buffer toI420() {
    // Converts on the caller's thread; the real buffer runs the conversion on toI420Handler's
    // thread and waits for it.
    return yuvConverter.convert(this);
  }

  @Override public void retain() { refCount.incrementAndGet(); }

  @Override
  public void release() {
    if (refCount.decrementAndGet() == 0 && releaseCallback != null) releaseCallback.run();
  }
}
