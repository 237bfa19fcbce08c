// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

/**
 * Carries only the frame-encryption flag; WebRTC's also carries SRTP settings.
 */
public final class CryptoOptions {
  private final boolean requireFrameEncryption;

  private CryptoOptions(boolean requireFrameEncryption) {
    this.requireFrameEncryption = requireFrameEncryption;
  }

  public static Builder builder() {
    return new Builder();
  }

  public boolean getRequireFrameEncryption() {
    return requireFrameEncryption;
  }

  public static class Builder {
    private boolean requireFrameEncryption;

    public Builder setRequireFrameEncryption(boolean requireFrameEncryption) {
      this.requireFrameEncryption = requireFrameEncryption;
      return this;
    }

    public CryptoOptions createCryptoOptions() {
      return new CryptoOptions(requireFrameEncryption);
    }
  }
}
