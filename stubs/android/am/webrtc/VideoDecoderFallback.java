// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

public class VideoDecoderFallback implements VideoDecoder {
  private final VideoDecoder fallback;
  private final VideoDecoder primary;

  public VideoDecoderFallback(VideoDecoder fallback, VideoDecoder primary) {
    this.fallback = fallback;
    this.primary = primary;
  }

  @Override
  public String getImplementationName() {
    // Never switches between the two decoders here; it only joins their names, while the real
    // fallback moves to the fallback decoder when the primary fails.
    return primary.getImplementationName() + " (fallback " + fallback.getImplementationName() + ")";
  }
}
