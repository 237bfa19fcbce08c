// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

/** Frames the capturer hands to getCapturerObserver() pass the processor (if any), then the tracks made from this source. */
public class VideoSource extends MediaSource {
  private final boolean isScreencast;
  private final CopyOnWriteArrayList<VideoTrack> tracks = new CopyOnWriteArrayList<>();
  private volatile VideoProcessor videoProcessor;
  private volatile boolean capturerRunning;
  private int targetWidth;
  private int targetHeight;
  private int targetFps;

  private final VideoSink toTracks = frame -> {
    for (VideoTrack t : tracks) t.deliver(frame);
  };

  private final CapturerObserver capturerObserver = new CapturerObserver() {
    @Override
    public void onCapturerStarted(boolean success) {
      capturerRunning = success;
      VideoProcessor p = videoProcessor;
      if (p != null) p.onCapturerStarted(success);
    }

    @Override
    public void onCapturerStopped() {
      capturerRunning = false;
      VideoProcessor p = videoProcessor;
      if (p != null) p.onCapturerStopped();
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
      VideoProcessor p = videoProcessor;
      if (p != null) {
        p.onFrameCaptured(frame);
      } else {
        toTracks.onFrame(frame);
      }
    }
  };

  VideoSource(boolean isScreencast) {
    this.isScreencast = isScreencast;
  }

  public CapturerObserver getCapturerObserver() {
    return capturerObserver;
  }

  public void setVideoProcessor(VideoProcessor newProcessor) {
    VideoProcessor old = videoProcessor;
    if (old != null) old.setSink(null);
    videoProcessor = newProcessor;
    if (newProcessor != null) {
      newProcessor.setSink(toTracks);
      if (capturerRunning) newProcessor.onCapturerStarted(true);
    }
  }

  /**
   * Only stores the target here, so frames reach the processor and tracks at their captured size
   * and none are dropped; the real source crops, scales and drops frames to meet it.
   */
  public void adaptOutputFormat(int width, int height, int fps) {
    targetWidth = width;
    targetHeight = height;
    targetFps = fps;
  }

  public boolean isScreencast() {
    return isScreencast;
  }

  void addTrack(VideoTrack track) {
    tracks.add(track);
  }

  void removeTrack(VideoTrack track) {
    tracks.remove(track);
  }
}
