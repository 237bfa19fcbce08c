// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The codecs the stand-in device offers: libvpx/libaom in software, H264 and VP8 in its hardware. */
final class Codecs {
  private Codecs() {}

  static VideoCodecInfo info(String name) {
    return new VideoCodecInfo(name, Collections.emptyMap());
  }

  static VideoCodecInfo h264() {
    Map<String, String> p = new HashMap<>();
    p.put("level-asymmetry-allowed", "1");
    p.put("packetization-mode", "1");
    p.put("profile-level-id", "42e01f");
    return new VideoCodecInfo("H264", p);
  }

  static VideoCodecInfo[] software() {
    return new VideoCodecInfo[] {info("VP8"), info("VP9"), info("AV1")};
  }

  static VideoCodecInfo[] hardware() {
    return new VideoCodecInfo[] {info("VP8"), h264()};
  }

  /**
   * Matches on name alone, unlike VideoCodecInfo.equals in WebRTC, which also compares the
   * parameters.
   */
  static boolean contains(VideoCodecInfo[] list, VideoCodecInfo info) {
    for (VideoCodecInfo c : list) if (c.name.equalsIgnoreCase(info.name)) return true;
    return false;
  }

  static final class Coder implements VideoEncoder, VideoDecoder {
    private final String name;

    Coder(String name) {
      this.name = name;
    }

    @Override
    public String getImplementationName() {
      return name;
    }
  }
}
