// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

/** No EGL on the JVM: a plain context object the renderers and codecs share. */
public interface EglBase {
  interface Context {
    long getNativeEglContext();
  }

  int[] CONFIG_PLAIN = {0x3024, 8, 0x3023, 8, 0x3022, 8, 0x3040, 4, 0x3038};
  int[] CONFIG_RGBA = {0x3024, 8, 0x3023, 8, 0x3022, 8, 0x3021, 8, 0x3040, 4, 0x3038};

  static EglBase create() {
    return new Plain(null);
  }

  /**
   * This stub ignores configAttributes and creates no EGL context, unlike WebRTC, whose create
   * builds one with these attributes.
   */
  static EglBase create(Context sharedContext, int[] configAttributes) {
    return new Plain(sharedContext);
  }

  Context getEglBaseContext();

  void release();

  final class Plain implements EglBase {
    private static long next = 1;
    private final Context context;

    Plain(Context shared) {
      final long handle;
      synchronized (Plain.class) {
        handle = shared != null ? shared.getNativeEglContext() : next++;
      }
      context = () -> handle;
    }

    @Override
    public Context getEglBaseContext() {
      return context;
    }

    @Override
    public void release() {
    }
  }
}
