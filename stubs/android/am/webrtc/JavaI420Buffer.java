// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/** An I420 picture held in Java memory. */
public class JavaI420Buffer implements VideoFrame.I420Buffer {
  private final int width;
  private final int height;
  private final ByteBuffer y;
  private final ByteBuffer u;
  private final ByteBuffer v;
  private final AtomicInteger refCount = new AtomicInteger(1);

  private JavaI420Buffer(int width, int height) {
    this.width = width;
    this.height = height;
    int chromaW = (width + 1) / 2;
    int chromaH = (height + 1) / 2;
    y = ByteBuffer.allocateDirect(width * height);
    u = ByteBuffer.allocateDirect(chromaW * chromaH);
    v = ByteBuffer.allocateDirect(chromaW * chromaH);
  }

  public static JavaI420Buffer allocate(int width, int height) {
    return new JavaI420Buffer(width, height);
  }

  @Override public int getWidth() { return width; }
  @Override public int getHeight() { return height; }
  @Override public ByteBuffer getDataY() { return y.slice(); }
  @Override public ByteBuffer getDataU() { return u.slice(); }
  @Override public ByteBuffer getDataV() { return v.slice(); }
  @Override public int getStrideY() { return width; }
  @Override public int getStrideU() { return (width + 1) / 2; }
  @Override public int getStrideV() { return (width + 1) / 2; }

  @Override
  public VideoFrame.I420Buffer toI420() {
    retain();
    return this;
  }

  @Override public void retain() { refCount.incrementAndGet(); }
  /**
   * Reaching zero frees nothing in this stub; WebRTC's JavaI420Buffer runs its release callback
   * then.
   */
  @Override public void release() { refCount.decrementAndGet(); }
}
