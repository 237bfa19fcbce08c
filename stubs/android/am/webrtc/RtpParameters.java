// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpParameters {
  public static class Encoding {
    public String rid;
    public boolean active = true;
    public int networkPriority = 1;
    public Integer maxBitrateBps;
    public Integer minBitrateBps;
    public Integer maxFramerate;
    public Double scaleResolutionDownBy;
    public Long ssrc;

    public Encoding(String rid, boolean active, Double scaleResolutionDownBy) {
      this.rid = rid;
      this.active = active;
      this.scaleResolutionDownBy = scaleResolutionDownBy;
    }
  }

  public final String transactionId;
  public final List<Encoding> encodings;

  RtpParameters(String transactionId, List<Encoding> encodings) {
    this.transactionId = transactionId;
    this.encodings = encodings;
  }

  public List<Encoding> getEncodings() {
    return encodings;
  }

  RtpParameters copy() {
    // Copies only the list and shares the Encoding objects; the library builds new ones on each
    // getParameters.
    return new RtpParameters(transactionId, new ArrayList<>(encodings));
  }
}
