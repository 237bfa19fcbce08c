// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

public interface VideoProcessor extends CapturerObserver {
  @Override
  default void onCapturerStarted(boolean success) {}

  @Override
  default void onCapturerStopped() {}

  void setSink(VideoSink sink);
}
