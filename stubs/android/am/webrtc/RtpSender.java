// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RtpSender {
  private final String id = UUID.randomUUID().toString();
  private volatile MediaStreamTrack track;
  private volatile RtpParameters parameters;
  private volatile FrameEncryptor frameEncryptor;
  final List<String> streamIds;

  RtpSender(MediaStreamTrack track, List<String> streamIds, List<RtpParameters.Encoding> encodings) {
    this.track = track;
    this.streamIds = streamIds == null ? new ArrayList<>() : new ArrayList<>(streamIds);
    List<RtpParameters.Encoding> list = new ArrayList<>();
    if (encodings == null || encodings.isEmpty()) {
      list.add(new RtpParameters.Encoding(null, true, 1.0));
    } else {
      list.addAll(encodings);
    }
    parameters = new RtpParameters(UUID.randomUUID().toString(), list);
  }

  public String id() {
    return id;
  }

  public MediaStreamTrack track() {
    return track;
  }

  public boolean setTrack(MediaStreamTrack track, boolean takeOwnership) {
    // Ignores takeOwnership and never fails, unlike the library.
    this.track = track;
    return true;
  }

  public RtpParameters getParameters() {
    return parameters.copy();
  }

  public boolean setParameters(RtpParameters parameters) {
    if (parameters == null) return false;
    // Accepts any transactionId; the library rejects one not from the last getParameters.
    this.parameters = parameters.copy();
    return true;
  }

  public void setFrameEncryptor(FrameEncryptor frameEncryptor) {
    this.frameEncryptor = frameEncryptor;
  }

  FrameEncryptor frameEncryptor() {
    return frameEncryptor;
  }

  List<RtpParameters.Encoding> encodings() {
    return parameters.encodings;
  }

  public void dispose() {
  }
}
