// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

/** No GL on the JVM: draws nothing. */
public class GlRectDrawer implements RendererCommon.GlDrawer {
  public GlRectDrawer() {
  }

  /**
   * All draw methods here are empty, unlike WebRTC's GlRectDrawer, which draws the textures with
   * OpenGL ES.
   */
  @Override
  public void drawOes(int oesTextureId, float[] texMatrix, int frameWidth, int frameHeight,
      int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
  }

  @Override
  public void drawRgb(int textureId, float[] texMatrix, int frameWidth, int frameHeight,
      int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
  }

  @Override
  public void drawYuv(int[] yuvTextures, float[] texMatrix, int frameWidth, int frameHeight,
      int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
  }

  @Override
  public void release() {
  }
}
