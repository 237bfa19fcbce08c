// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

/** The frame encryptor keyed with the end-to-end key; the stand-in engine carries no frames to encrypt. */
public class RTCFrameEncryptor implements FrameEncryptor {
  private final byte[] key;

  public RTCFrameEncryptor(byte[] key) {
    this.key = key.clone();
  }

  byte[] key() {
    return key;
  }

  @Override
  public long getNativeFrameEncryptor() {
    return 0;
  }
}
