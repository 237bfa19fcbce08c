// Stand-in for WebRTC's Android library under its original package name, for the few files that
// import it (the rest of the app uses am.webrtc): plain Java, only the members called.
package org.webrtc;

public interface VideoSink {
  void onFrame(VideoFrame frame);
}
