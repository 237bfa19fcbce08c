// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

public class HardwareVideoDecoderFactory implements VideoDecoderFactory {
  private final EglBase.Context sharedContext;

  public HardwareVideoDecoderFactory(EglBase.Context sharedContext) {
    this.sharedContext = sharedContext;
  }

  @Override
  public VideoDecoder createDecoder(VideoCodecInfo info) {
    return Codecs.contains(getSupportedCodecs(), info) ? new Codecs.Coder("MediaCodec " + info.name) : null;
  }

  @Override
  public VideoCodecInfo[] getSupportedCodecs() {
    return Codecs.hardware();
  }
}
