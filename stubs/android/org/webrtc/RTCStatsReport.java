// Stand-in for WebRTC's Android library under its original package name, for the few files that
// import it (the rest of the app uses am.webrtc): plain Java, only the members called.
package org.webrtc;

import java.util.Map;

public class RTCStatsReport {
  private final long timestampUs;
  private final Map<String, Object> stats;

  public RTCStatsReport(long timestampUs, Map<String, Object> stats) {
    this.timestampUs = timestampUs;
    this.stats = stats;
  }

  public double getTimestampUs() { return timestampUs; }

  public Map<String, Object> getStatsMap() { return stats; }
}
