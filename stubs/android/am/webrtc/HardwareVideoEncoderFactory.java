// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

public class HardwareVideoEncoderFactory implements VideoEncoderFactory {
  private final EglBase.Context sharedContext;

  /**
   * Both flags are ignored here; in WebRTC they change which hardware codecs are offered.
   */
  public HardwareVideoEncoderFactory(EglBase.Context sharedContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    this.sharedContext = sharedContext;
  }

  @Override
  public VideoEncoder createEncoder(VideoCodecInfo info) {
    return Codecs.contains(getSupportedCodecs(), info) ? new Codecs.Coder("MediaCodec " + info.name) : null;
  }

  @Override
  public VideoCodecInfo[] getSupportedCodecs() {
    return Codecs.hardware();
  }
}
