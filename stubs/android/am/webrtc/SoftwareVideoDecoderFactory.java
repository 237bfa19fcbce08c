// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
  @Override
  public VideoDecoder createDecoder(VideoCodecInfo info) {
    return Codecs.contains(getSupportedCodecs(), info) ? new Codecs.Coder("libvpx " + info.name) : null;
  }

  @Override
  public VideoCodecInfo[] getSupportedCodecs() {
    return Codecs.software();
  }
}
