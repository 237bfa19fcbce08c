// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

public class VideoCodecInfo {
  public final String name;
  public final Map<String, String> params;

  public VideoCodecInfo(String name, Map<String, String> params) {
    this.name = name;
    this.params = params;
  }

  public String getName() {
    return name;
  }

  public Map<String, String> getParams() {
    return params;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof VideoCodecInfo)) return false;
    VideoCodecInfo o = (VideoCodecInfo) obj;
    return name.equalsIgnoreCase(o.name) && params.equals(o.params);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] {name.toUpperCase(Locale.ROOT), params});
  }

  @Override
  public String toString() {
    return "VideoCodec{" + name + " " + params + "}";
  }
}
