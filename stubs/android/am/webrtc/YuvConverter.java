// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

/** Without a GL context the stand-in reads no pixels: the converted picture has the texture's size. */
public class YuvConverter {
  public YuvConverter() {
  }

  public VideoFrame.I420Buffer convert(VideoFrame.TextureBuffer inputTextureBuffer) {
    return JavaI420Buffer.allocate(inputTextureBuffer.getWidth(), inputTextureBuffer.getHeight());
  }

  public void release() {
  }
}
