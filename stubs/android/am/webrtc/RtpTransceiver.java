// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RtpTransceiver {
  public enum RtpTransceiverDirection {
    SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE, STOPPED;

    boolean sends() {
      return this == SEND_RECV || this == SEND_ONLY;
    }

    boolean receives() {
      return this == SEND_RECV || this == RECV_ONLY;
    }

    static RtpTransceiverDirection of(boolean send, boolean receive) {
      if (send && receive) return SEND_RECV;
      if (send) return SEND_ONLY;
      if (receive) return RECV_ONLY;
      return INACTIVE;
    }

    String sdp() {
      switch (this) {
        case SEND_RECV: return "sendrecv";
        case SEND_ONLY: return "sendonly";
        case RECV_ONLY: return "recvonly";
        default: return "inactive";
      }
    }

    static RtpTransceiverDirection fromSdp(String attribute) {
      switch (attribute) {
        case "sendrecv": return SEND_RECV;
        case "sendonly": return SEND_ONLY;
        case "recvonly": return RECV_ONLY;
        default: return INACTIVE;
      }
    }
  }

  public static final class RtpTransceiverInit {
    private final RtpTransceiverDirection direction;
    private final List<String> streamIds;
    private final List<RtpParameters.Encoding> sendEncodings;

    public RtpTransceiverInit() {
      this(RtpTransceiverDirection.SEND_RECV);
    }

    public RtpTransceiverInit(RtpTransceiverDirection direction) {
      this(direction, Collections.emptyList(), Collections.emptyList());
    }

    public RtpTransceiverInit(RtpTransceiverDirection direction, List<String> streamIds) {
      this(direction, streamIds, Collections.emptyList());
    }

    public RtpTransceiverInit(RtpTransceiverDirection direction, List<String> streamIds, List<RtpParameters.Encoding> sendEncodings) {
      this.direction = direction;
      this.streamIds = new ArrayList<>(streamIds);
      this.sendEncodings = new ArrayList<>(sendEncodings);
    }

    RtpTransceiverDirection direction() { return direction; }
    List<String> streamIds() { return streamIds; }
    List<RtpParameters.Encoding> sendEncodings() { return sendEncodings; }
  }

  private final MediaStreamTrack.MediaType mediaType;
  private final RtpSender sender;
  private final RtpReceiver receiver;
  private volatile RtpTransceiverDirection direction;
  volatile RtpTransceiverDirection currentDirection;
  volatile String mid;
  volatile boolean remoteSends;
  volatile boolean trackAnnounced;

  RtpTransceiver(MediaStreamTrack.MediaType mediaType, RtpSender sender, RtpReceiver receiver, RtpTransceiverDirection direction) {
    this.mediaType = mediaType;
    this.sender = sender;
    this.receiver = receiver;
    this.direction = direction;
  }

  public MediaStreamTrack.MediaType getMediaType() {
    return mediaType;
  }

  public String getMid() {
    return mid;
  }

  public RtpSender getSender() {
    return sender;
  }

  public RtpReceiver getReceiver() {
    return receiver;
  }

  public boolean isStopped() {
    return direction == RtpTransceiverDirection.STOPPED;
  }

  public RtpTransceiverDirection getDirection() {
    return direction;
  }

  public RtpTransceiverDirection getCurrentDirection() {
    return currentDirection;
  }

  /**
   * Always reports success, since here nothing can refuse the change; the real transceiver passes
   * the new direction to its native engine and can return false.
   */
  public boolean setDirection(RtpTransceiverDirection direction) {
    this.direction = direction;
    return true;
  }

  public void stop() {
    direction = RtpTransceiverDirection.STOPPED;
  }

  String kind() {
    return mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO ? "video" : "audio";
  }
}
