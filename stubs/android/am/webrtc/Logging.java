// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

import android.util.Log;

public class Logging {
  public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

  private static volatile Severity minSeverity = Severity.LS_NONE;

  public static void enableLogToDebugOutput(Severity severity) {
    minSeverity = severity;
  }

  static void d(String tag, String message) {
    if (minSeverity.ordinal() <= Severity.LS_INFO.ordinal()) Log.d(tag, message);
  }
}
