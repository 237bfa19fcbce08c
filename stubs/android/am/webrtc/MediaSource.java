// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

public class MediaSource {
  public enum State { INITIALIZING, LIVE, ENDED, MUTED }

  private volatile State state = State.LIVE;

  public State state() {
    return state;
  }

  public void dispose() {
    state = State.ENDED;
  }
}
