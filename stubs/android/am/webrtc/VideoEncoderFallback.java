// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

public class VideoEncoderFallback implements VideoEncoder {
  private final VideoEncoder fallback;
  private final VideoEncoder primary;

  public VideoEncoderFallback(VideoEncoder fallback, VideoEncoder primary) {
    this.fallback = fallback;
    this.primary = primary;
  }

  @Override
  public String getImplementationName() {
    // Never switches between the two encoders here; it only joins their names, while the real
    // fallback moves to the fallback encoder when the primary fails.
    return primary.getImplementationName() + " (fallback " + fallback.getImplementationName() + ")";
  }
}
