// Stand-in for WebRTC's Android library under its original package name, for the few files that
// import it (the rest of the app uses am.webrtc): plain Java, only the members called.
package org.webrtc;

/** No GL on the JVM: draws nothing. */
public class GlRectDrawer implements RendererCommon.GlDrawer {
  @Override
  public void release() {
  }
}
