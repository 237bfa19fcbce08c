// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

/** The frame decryptor keyed with the end-to-end key; the stand-in engine carries no frames to decrypt. */
public class RTCFrameDecryptor implements FrameDecryptor {
  private final byte[] key;

  public RTCFrameDecryptor(byte[] key) {
    this.key = key.clone();
  }

  byte[] key() {
    return key;
  }

  @Override
  public long getNativeFrameDecryptor() {
    return 0;
  }
}
