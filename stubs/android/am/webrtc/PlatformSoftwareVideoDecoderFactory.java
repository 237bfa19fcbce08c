// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

public class PlatformSoftwareVideoDecoderFactory implements VideoDecoderFactory {
  private final EglBase.Context sharedContext;

  public PlatformSoftwareVideoDecoderFactory(EglBase.Context sharedContext) {
    this.sharedContext = sharedContext;
  }

  @Override
  public VideoDecoder createDecoder(VideoCodecInfo info) {
    return Codecs.contains(getSupportedCodecs(), info) ? new Codecs.Coder("c2.android " + info.name) : null;
  }

  @Override
  public VideoCodecInfo[] getSupportedCodecs() {
    // A fixed list; the library asks the device's MediaCodec software decoders.
    return new VideoCodecInfo[] {Codecs.info("VP8"), Codecs.info("VP9"), Codecs.h264()};
  }
}
