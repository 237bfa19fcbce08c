// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

public class AudioTrack extends MediaStreamTrack {
  private final AudioSource source;
  private volatile double volume = 1.0;

  AudioTrack(String id, AudioSource source) {
    super(id, AUDIO_TRACK_KIND);
    this.source = source;
  }

  /**
   * Only stores the volume; WebRTC sets it on the native track, changing playback.
   */
  public void setVolume(double volume) {
    this.volume = volume;
  }
}
