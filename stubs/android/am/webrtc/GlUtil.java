// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/** No GL context on the JVM: textures are numbered here and there is never a GL error to report. */
public class GlUtil {
  private static final AtomicInteger textures = new AtomicInteger(1);

  public static class GlOutOfMemoryException extends RuntimeException {
    public GlOutOfMemoryException(String msg) {
      super(msg);
    }
  }

  /**
   * This never throws here, unlike WebRTC's version, which throws when glGetError reports an
   * error.
   */
  public static void checkNoGLES2Error(String msg) {
  }

  public static FloatBuffer createFloatBuffer(float[] coords) {
    ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
    bb.order(ByteOrder.nativeOrder());
    FloatBuffer fb = bb.asFloatBuffer();
    fb.put(coords);
    fb.position(0);
    return fb;
  }

  public static int generateTexture(int target) {
    return textures.getAndIncrement();
  }
}
