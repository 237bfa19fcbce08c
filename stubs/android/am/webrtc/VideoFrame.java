// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

import android.graphics.Matrix;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoFrame {
  public interface Buffer {
    int getWidth();

    int getHeight();

    I420Buffer toI420();

    void retain();

    void release();
  }

  public interface I420Buffer extends Buffer {
    java.nio.ByteBuffer getDataY();

    java.nio.ByteBuffer getDataU();

    java.nio.ByteBuffer getDataV();

    int getStrideY();

    int getStrideU();

    int getStrideV();
  }

  public interface TextureBuffer extends Buffer {
    enum Type { OES, RGB }

    Type getType();

    int getTextureId();

    Matrix getTransformMatrix();
  }

  private final Buffer buffer;
  private final int rotation;
  private final long timestampNs;
  /**
   * Only this stub keeps this count, and nothing reads it; WebRTC's VideoFrame keeps no count of
   * its own, and its retain and release just pass to the buffer.
   */
  private final AtomicInteger refCount = new AtomicInteger(1);

  public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
    if (buffer == null) throw new IllegalArgumentException("buffer not allowed to be null");
    if (rotation % 90 != 0) throw new IllegalArgumentException("rotation must be a multiple of 90");
    this.buffer = buffer;
    this.rotation = rotation;
    this.timestampNs = timestampNs;
  }

  public Buffer getBuffer() {
    return buffer;
  }

  public int getRotation() {
    return rotation;
  }

  public long getTimestampNs() {
    return timestampNs;
  }

  public int getRotatedWidth() {
    return rotation % 180 == 0 ? buffer.getWidth() : buffer.getHeight();
  }

  public int getRotatedHeight() {
    return rotation % 180 == 0 ? buffer.getHeight() : buffer.getWidth();
  }

  public void retain() {
    refCount.incrementAndGet();
    buffer.retain();
  }

  public void release() {
    refCount.decrementAndGet();
    buffer.release();
  }
}
