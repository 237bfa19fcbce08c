// Stand-in for WebRTC's Android library under its original package name, for the few files that
// import it (the rest of the app uses am.webrtc): plain Java, only the members called.
package org.webrtc;

public interface EglBase {
  interface Context {
    long getNativeEglContext();
  }

  int[] CONFIG_PLAIN = {0x3024, 8, 0x3023, 8, 0x3022, 8, 0x3040, 4, 0x3038};

  Context getEglBaseContext();

  void release();
}
