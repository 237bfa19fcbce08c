// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

import java.util.UUID;

public class RtpReceiver {
  public interface Observer {
    void onFirstPacketReceived(MediaStreamTrack.MediaType mediaType);
  }

  private final String id = UUID.randomUUID().toString();
  private final MediaStreamTrack track;
  private volatile Observer observer;
  private volatile FrameDecryptor frameDecryptor;

  RtpReceiver(MediaStreamTrack track) {
    this.track = track;
  }

  public String id() {
    return id;
  }

  public MediaStreamTrack track() {
    return track;
  }

  public void SetObserver(Observer observer) {
    this.observer = observer;
  }

  public void setFrameDecryptor(FrameDecryptor frameDecryptor) {
    this.frameDecryptor = frameDecryptor;
  }

  FrameDecryptor frameDecryptor() {
    return frameDecryptor;
  }

  /** Media flows once the connection is up: the observer hears of the first packet. */
  void firstPacket() {
    Observer o = observer;
    if (o != null) o.onFirstPacketReceived(track.mediaType());
  }

  /**
   * Does nothing here; the library also disposes the receiver's track and drops its observer.
   */
  public void dispose() {
  }
}
