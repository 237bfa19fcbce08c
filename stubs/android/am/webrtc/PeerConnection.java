// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A connection of the stand-in engine. Its offers and answers are SDP text made from the tracks,
 * transceivers and data channels added; a remote description adds the remote tracks (and an offer's
 * data channel) it announces.
 * Once both descriptions are set the connection gathers one candidate and reports itself connected
 * (no media moves: the meeting server stand-in relays none). Observers hear everything on the
 * factory's signalling thread.
 */
public class PeerConnection {
  public enum IceGatheringState { NEW, GATHERING, COMPLETE }

  public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

  public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

  public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

  public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

  public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

  public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

  public interface Observer {
    void onSignalingChange(SignalingState newState);

    void onIceConnectionChange(IceConnectionState newState);

    default void onConnectionChange(PeerConnectionState newState) {}

    void onIceConnectionReceivingChange(boolean receiving);

    void onIceGatheringChange(IceGatheringState newState);

    void onIceCandidate(IceCandidate candidate);

    void onIceCandidatesRemoved(IceCandidate[] candidates);

    void onAddStream(MediaStream stream);

    void onRemoveStream(MediaStream stream);

    void onDataChannel(DataChannel dataChannel);

    void onRenegotiationNeeded();

    default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {}
  }

  public static class IceServer {
    public final List<String> urls;
    public final String username;
    public final String password;

    private IceServer(List<String> urls, String username, String password) {
      this.urls = urls;
      this.username = username;
      this.password = password;
    }

    public static Builder builder(String uri) {
      return new Builder(Collections.singletonList(uri));
    }

    public static Builder builder(List<String> urls) {
      return new Builder(urls);
    }

    @Override
    public String toString() {
      return urls + " [" + username + ":" + password + "]";
    }

    public static class Builder {
      private final List<String> urls;
      private String username = "";
      private String password = "";

      Builder(List<String> urls) {
        if (urls == null || urls.isEmpty()) throw new IllegalArgumentException("urls == null || urls.isEmpty(): " + urls);
        this.urls = urls;
      }

      public Builder setUsername(String username) {
        this.username = username;
        return this;
      }

      public Builder setPassword(String password) {
        this.password = password;
        return this;
      }

      public IceServer createIceServer() {
        return new IceServer(urls, username, password);
      }
    }
  }

  public static class RTCConfiguration {
    public IceTransportsType iceTransportsType = IceTransportsType.ALL;
    public List<IceServer> iceServers;
    public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
    public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
    public CryptoOptions cryptoOptions;
    public boolean enableDscp;

    public RTCConfiguration(List<IceServer> iceServers) {
      this.iceServers = iceServers;
    }
  }

  /** One media section of a description. */
  static final class Section {
    String kind;
    String mid;
    String direction = "sendrecv";
    String msidStream;
    String msidTrack;
    boolean rejected;
    final List<String[]> codecs = new ArrayList<>(); // {payload type, name/clock[/channels]}
  }

  private static final SecureRandom random = new SecureRandom();

  private final PeerConnectionFactory factory;
  private final RTCConfiguration config;
  private final Observer observer;
  private final List<RtpTransceiver> transceivers = new ArrayList<>();
  private final List<DataChannel> dataChannels = new ArrayList<>();
  private final Map<String, RtpTransceiver> byMid = new HashMap<>();
  private final List<IceCandidate> remoteCandidates = new ArrayList<>();
  private final long sessionId = Math.abs(random.nextLong() % 1_000_000_000_000L);
  private int sessionVersion = 1;
  private int nextMid;
  private int nextDataChannelId;
  private String dataMid;
  private String iceUfrag = token(4);
  private String icePwd = token(24);
  private String gatheredUfrag;
  private SessionDescription localDescription;
  private SessionDescription remoteDescription;
  private List<Section> remoteSections = Collections.emptyList();
  private SignalingState signalingState = SignalingState.STABLE;
  private IceConnectionState iceConnectionState = IceConnectionState.NEW;
  private IceGatheringState iceGatheringState = IceGatheringState.NEW;
  private Integer minBitrate;
  private Integer currentBitrate;
  private Integer maxBitrate;
  private volatile boolean closed;

  PeerConnection(PeerConnectionFactory factory, RTCConfiguration config, Observer observer) {
    this.factory = factory;
    this.config = config;
    this.observer = observer;
  }

  private static String token(int length) {
    String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
    return sb.toString();
  }

  private void post(Runnable task) {
    try {
      factory.signalingThread.execute(task);
    } catch (java.util.concurrent.RejectedExecutionException ignored) {
      // the factory was disposed
    }
  }

  // ---- descriptions ----

  public SessionDescription getLocalDescription() {
    synchronized (this) {
      return localDescription;
    }
  }

  public SessionDescription getRemoteDescription() {
    synchronized (this) {
      return remoteDescription;
    }
  }

  public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
    post(() -> {
      String sdp;
      synchronized (this) {
        if (closed) {
          sdpObserver.onCreateFailure("CreateOffer failed because the session was shut down");
          return;
        }
        addReceiveOnlyTransceiver(constraints, "OfferToReceiveAudio", MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO);
        addReceiveOnlyTransceiver(constraints, "OfferToReceiveVideo", MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO);
        if ("true".equals(constraints == null ? null : constraints.find("IceRestart"))) {
          iceUfrag = token(4);
          icePwd = token(24);
        }
        sdp = buildOffer();
      }
      sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp));
    });
  }

  private void addReceiveOnlyTransceiver(MediaConstraints constraints, String key, MediaStreamTrack.MediaType type) {
    if (constraints == null || !"true".equals(constraints.find(key))) return;
    for (RtpTransceiver t : transceivers) if (t.getMediaType() == type) return;
    newTransceiver(type, null, RtpTransceiver.RtpTransceiverDirection.RECV_ONLY, null, null);
  }

  public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
    post(() -> {
      String sdp;
      synchronized (this) {
        if (closed) {
          sdpObserver.onCreateFailure("CreateAnswer failed because the session was shut down");
          return;
        }
        if (signalingState != SignalingState.HAVE_REMOTE_OFFER && signalingState != SignalingState.HAVE_LOCAL_PRANSWER) {
          sdpObserver.onCreateFailure("PeerConnection cannot create an answer in a state other than have-remote-offer or have-local-pranswer.");
          return;
        }
        sdp = buildAnswer();
      }
      sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp));
    });
  }

  public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
    post(() -> {
      SignalingState newState;
      boolean gather;
      synchronized (this) {
        if (closed) {
          sdpObserver.onSetFailure("Failed to set local " + sdp.type.canonicalForm() + " sdp: Called in wrong state: closed");
          return;
        }
        String error = checkState(sdp.type, true);
        if (error != null) {
          sdpObserver.onSetFailure("Failed to set local " + sdp.type.canonicalForm() + " sdp: " + error);
          return;
        }
        localDescription = sdp;
        newState = sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE;
        if (newState == SignalingState.STABLE) negotiated();
        signalingState = newState;
        gather = !iceUfrag.equals(gatheredUfrag);
        gatheredUfrag = iceUfrag;
      }
      sdpObserver.onSetSuccess();
      observer.onSignalingChange(newState);
      if (gather) gatherCandidates();
      maybeConnect();
    });
  }

  public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
    post(() -> {
      List<RtpTransceiver> announce = new ArrayList<>();
      SignalingState newState;
      synchronized (this) {
        if (closed) {
          sdpObserver.onSetFailure("Failed to set remote " + sdp.type.canonicalForm() + " sdp: Called in wrong state: closed");
          return;
        }
        String error = checkState(sdp.type, false);
        if (error == null && (sdp.description == null || !sdp.description.trim().startsWith("v="))) {
          error = "Failed to parse SessionDescription. Expect line: v=";
        }
        if (error != null) {
          sdpObserver.onSetFailure("Failed to set remote " + sdp.type.canonicalForm() + " sdp: " + error);
          return;
        }
        remoteDescription = sdp;
        remoteSections = parse(sdp.description);
        for (Section s : remoteSections) {
          if ("application".equals(s.kind)) {
            dataMid = s.mid;
            continue;
          }
          RtpTransceiver t = byMid.get(s.mid);
          if (t == null && sdp.type == SessionDescription.Type.OFFER) {
            t = findUnassociated(s.kind);
            if (t == null) {
              t = newTransceiver(typeOf(s.kind), null, RtpTransceiver.RtpTransceiverDirection.RECV_ONLY, null, null);
            }
            t.mid = s.mid;
            byMid.put(s.mid, t);
          }
          if (t == null) continue;
          RtpTransceiver.RtpTransceiverDirection remote = RtpTransceiver.RtpTransceiverDirection.fromSdp(s.direction);
          t.remoteSends = !s.rejected && remote.sends();
          if (t.remoteSends && t.getDirection().receives() && !t.trackAnnounced) {
            t.trackAnnounced = true;
            announce.add(t);
          }
        }
        newState = sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE;
        if (newState == SignalingState.STABLE) negotiated();
        signalingState = newState;
      }
      sdpObserver.onSetSuccess();
      observer.onSignalingChange(newState);
      for (RtpTransceiver t : announce) {
        Section s = sectionOf(t);
        MediaStream stream = new MediaStream(s != null && s.msidStream != null ? s.msidStream : "stream_" + t.mid);
        MediaStreamTrack track = t.getReceiver().track();
        if (track instanceof VideoTrack) stream.videoTracks.add((VideoTrack) track);
        if (track instanceof AudioTrack) stream.audioTracks.add((AudioTrack) track);
        observer.onAddTrack(t.getReceiver(), new MediaStream[] {stream});
      }
      maybeConnect();
    });
  }

  private String checkState(SessionDescription.Type type, boolean local) {
    if (type == SessionDescription.Type.OFFER) {
      if (signalingState == SignalingState.STABLE) return null;
      if (local && signalingState == SignalingState.HAVE_LOCAL_OFFER) return null;
      if (!local && signalingState == SignalingState.HAVE_REMOTE_OFFER) return null;
    } else {
      if (local && (signalingState == SignalingState.HAVE_REMOTE_OFFER || signalingState == SignalingState.HAVE_LOCAL_PRANSWER)) return null;
      if (!local && (signalingState == SignalingState.HAVE_LOCAL_OFFER || signalingState == SignalingState.HAVE_REMOTE_PRANSWER)) return null;
    }
    return "Called in wrong state: " + signalingState.name().toLowerCase(Locale.US);
  }

  /** Both sides have agreed: each transceiver takes the direction the answer gave it. */
  private void negotiated() {
    for (Section s : remoteSections) {
      RtpTransceiver t = byMid.get(s.mid);
      if (t == null) continue;
      RtpTransceiver.RtpTransceiverDirection remote = RtpTransceiver.RtpTransceiverDirection.fromSdp(s.direction);
      t.currentDirection = s.rejected ? RtpTransceiver.RtpTransceiverDirection.INACTIVE
          : RtpTransceiver.RtpTransceiverDirection.of(t.getDirection().sends() && remote.receives(), t.getDirection().receives() && remote.sends());
    }
  }

  private Section sectionOf(RtpTransceiver t) {
    for (Section s : remoteSections) if (s.mid != null && s.mid.equals(t.mid)) return s;
    return null;
  }

  private RtpTransceiver findUnassociated(String kind) {
    for (RtpTransceiver t : transceivers) if (t.mid == null && t.kind().equals(kind) && !t.isStopped()) return t;
    return null;
  }

  private static MediaStreamTrack.MediaType typeOf(String kind) {
    return "video".equals(kind) ? MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO : MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO;
  }

  // ---- ICE ----

  private void gatherCandidates() {
    // This stub ignores iceServers and offers a single candidate on the loopback address, on a
    // random port from 40000 to 59999, typed relay, srflx or host according to iceTransportsType;
    // WebRTC gathers real host, STUN and TURN candidates.
    List<IceCandidate> candidates = new ArrayList<>();
    synchronized (this) {
      iceGatheringState = IceGatheringState.GATHERING;
      if (config.iceTransportsType != IceTransportsType.NONE) {
        String mid = null;
        for (RtpTransceiver t : transceivers) if (t.mid != null) { mid = t.mid; break; }
        if (mid == null) mid = dataMid;
        if (mid != null) {
          String type = config.iceTransportsType == IceTransportsType.RELAY ? "relay"
              : config.iceTransportsType == IceTransportsType.NOHOST ? "srflx" : "host";
          String address = InetAddress.getLoopbackAddress().getHostAddress();
          int port = 40000 + random.nextInt(20000);
          candidates.add(new IceCandidate(mid, 0, "candidate:" + Math.abs(random.nextInt()) + " 1 udp 2122260223 "
              + address + " " + port + " typ " + type + " generation 0 ufrag " + iceUfrag + " network-id 1"));
        }
      }
    }
    observer.onIceGatheringChange(IceGatheringState.GATHERING);
    for (IceCandidate c : candidates) observer.onIceCandidate(c);
    synchronized (this) {
      iceGatheringState = IceGatheringState.COMPLETE;
    }
    observer.onIceGatheringChange(IceGatheringState.COMPLETE);
  }

  /**
   * CHECKING, CONNECTING and CONNECTED are reported back to back with no connectivity checks
   * between them, whereas WebRTC reports them as ICE and DTLS actually progress.
   */
  private void maybeConnect() {
    List<DataChannel> opening = new ArrayList<>();
    List<RtpReceiver> flowing = new ArrayList<>();
    boolean connecting = false;
    DataChannel remoteChannel = null;
    synchronized (this) {
      if (closed || localDescription == null || remoteDescription == null || signalingState != SignalingState.STABLE) return;
      if (iceConnectionState != IceConnectionState.CONNECTED) {
        connecting = true;
        iceConnectionState = IceConnectionState.CONNECTED;
        if (dataMid != null) {
          // An offer's data section announces the far side's channel (its label is not in the SDP).
          if (dataChannels.isEmpty() && remoteDescription.type == SessionDescription.Type.OFFER) {
            remoteChannel = new DataChannel("", nextDataChannelId++);
            dataChannels.add(remoteChannel);
          }
          for (DataChannel d : dataChannels) if (d.state() == DataChannel.State.CONNECTING) opening.add(d);
        }
      }
      flowing.addAll(newlyFlowing());
    }
    if (connecting) {
      observer.onIceConnectionChange(IceConnectionState.CHECKING);
      observer.onConnectionChange(PeerConnectionState.CONNECTING);
      observer.onIceConnectionReceivingChange(true);
      observer.onIceConnectionChange(IceConnectionState.CONNECTED);
      observer.onConnectionChange(PeerConnectionState.CONNECTED);
    }
    for (DataChannel d : opening) d.setState(DataChannel.State.OPEN);
    if (remoteChannel != null) observer.onDataChannel(remoteChannel);
    for (RtpReceiver r : flowing) r.firstPacket();
  }

  private final List<RtpReceiver> flowingReceivers = new ArrayList<>();

  private List<RtpReceiver> newlyFlowing() {
    List<RtpReceiver> out = new ArrayList<>();
    for (RtpTransceiver t : transceivers) {
      if (t.remoteSends && !flowingReceivers.contains(t.getReceiver())) {
        flowingReceivers.add(t.getReceiver());
        out.add(t.getReceiver());
      }
    }
    return out;
  }

  /**
   * The candidate is only stored and never tried in this stub; WebRTC hands it to ICE for
   * connectivity checks.
   */
  public boolean addIceCandidate(IceCandidate candidate) {
    synchronized (this) {
      if (closed || remoteDescription == null) return false;
      remoteCandidates.add(candidate);
      return true;
    }
  }

  public boolean removeIceCandidates(IceCandidate[] candidates) {
    synchronized (this) {
      return remoteCandidates.removeAll(Arrays.asList(candidates));
    }
  }

  // ---- tracks, transceivers, channels ----

  private RtpTransceiver newTransceiver(MediaStreamTrack.MediaType type, MediaStreamTrack track,
      RtpTransceiver.RtpTransceiverDirection direction, List<String> streamIds, List<RtpParameters.Encoding> encodings) {
    RtpSender sender = new RtpSender(track, streamIds, encodings);
    String remoteTrackId = PeerConnectionFactory.newId();
    MediaStreamTrack remoteTrack = type == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO
        ? new VideoTrack(remoteTrackId, null) : new AudioTrack(remoteTrackId, null);
    RtpTransceiver t = new RtpTransceiver(type, sender, new RtpReceiver(remoteTrack), direction);
    transceivers.add(t);
    return t;
  }

  private static MediaStreamTrack.MediaType typeOf(MediaStreamTrack track) {
    return typeOf(track.kind());
  }

  public RtpSender addTrack(MediaStreamTrack track) {
    return addTrack(track, Collections.emptyList());
  }

  public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
    if (track == null || streamIds == null) throw new NullPointerException("No MediaStreamTrack specified in addTrack.");
    RtpTransceiver t;
    synchronized (this) {
      if (closed) throw new IllegalStateException("C++ addTrack failed.");
      t = newTransceiver(typeOf(track), track, RtpTransceiver.RtpTransceiverDirection.SEND_RECV, streamIds, null);
    }
    renegotiationNeeded();
    return t.getSender();
  }

  public RtpTransceiver addTransceiver(MediaStreamTrack track) {
    return addTransceiver(track, new RtpTransceiver.RtpTransceiverInit());
  }

  public RtpTransceiver addTransceiver(MediaStreamTrack track, RtpTransceiver.RtpTransceiverInit init) {
    if (track == null) throw new NullPointerException("No MediaStreamTrack specified for addTransceiver.");
    if (init == null) init = new RtpTransceiver.RtpTransceiverInit();
    RtpTransceiver t;
    synchronized (this) {
      if (closed) throw new IllegalStateException("C++ addTransceiver failed.");
      t = newTransceiver(typeOf(track), track, init.direction(), init.streamIds(), init.sendEncodings());
    }
    renegotiationNeeded();
    return t;
  }

  public RtpTransceiver addTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiver.RtpTransceiverInit init) {
    if (init == null) init = new RtpTransceiver.RtpTransceiverInit();
    RtpTransceiver t;
    synchronized (this) {
      t = newTransceiver(mediaType, null, init.direction(), init.streamIds(), init.sendEncodings());
    }
    renegotiationNeeded();
    return t;
  }

  public List<RtpSender> getSenders() {
    synchronized (this) {
      List<RtpSender> out = new ArrayList<>();
      for (RtpTransceiver t : transceivers) out.add(t.getSender());
      return out;
    }
  }

  public List<RtpReceiver> getReceivers() {
    synchronized (this) {
      List<RtpReceiver> out = new ArrayList<>();
      for (RtpTransceiver t : transceivers) if (t.mid != null) out.add(t.getReceiver());
      return out;
    }
  }

  public List<RtpTransceiver> getTransceivers() {
    synchronized (this) {
      return new ArrayList<>(transceivers);
    }
  }

  public DataChannel createDataChannel(String label, DataChannel.Init init) {
    DataChannel channel;
    boolean first;
    synchronized (this) {
      if (closed) return null;
      // Ids step by two from the highest one used so far, whatever the DTLS role; WebRTC gives
      // even ids to the DTLS client side and odd ids to the server side.
      int id = init != null && init.id >= 0 ? init.id : nextDataChannelId;
      nextDataChannelId = Math.max(nextDataChannelId, id) + 2;
      channel = new DataChannel(label, id);
      first = dataChannels.isEmpty();
      dataChannels.add(channel);
    }
    if (first) renegotiationNeeded();
    post(this::maybeOpenChannels);
    return channel;
  }

  private void maybeOpenChannels() {
    List<DataChannel> opening = new ArrayList<>();
    synchronized (this) {
      if (iceConnectionState != IceConnectionState.CONNECTED || dataMid == null) return;
      for (DataChannel d : dataChannels) if (d.state() == DataChannel.State.CONNECTING) opening.add(d);
    }
    for (DataChannel d : opening) d.setState(DataChannel.State.OPEN);
  }

  private void renegotiationNeeded() {
    post(() -> {
      if (!closed) observer.onRenegotiationNeeded();
    });
  }

  /**
   * The values are only stored and change nothing in this stub; WebRTC passes them to its
   * congestion control.
   */
  public boolean setBitrate(Integer min, Integer current, Integer max) {
    synchronized (this) {
      minBitrate = min;
      currentBitrate = current;
      maxBitrate = max;
      return !closed;
    }
  }

  // ---- state ----

  public SignalingState signalingState() {
    synchronized (this) {
      return signalingState;
    }
  }

  public IceConnectionState iceConnectionState() {
    synchronized (this) {
      return iceConnectionState;
    }
  }

  public IceGatheringState iceGatheringState() {
    synchronized (this) {
      return iceGatheringState;
    }
  }

  public void getStats(RTCStatsCollectorCallback callback) {
    post(() -> callback.onStatsDelivered(stats()));
  }

  /**
   * RTP and transport packet and byte counters are always zero here, dataChannelsClosed is always
   * 0, and dtlsState just follows iceConnectionState; WebRTC reports measured traffic and its own
   * DTLS state.
   */
  private RTCStatsReport stats() {
    long now = System.currentTimeMillis() * 1000;
    Map<String, RTCStats> map = new LinkedHashMap<>();
    synchronized (this) {
      Map<String, Object> pc = new LinkedHashMap<>();
      int opened = 0;
      for (DataChannel d : dataChannels) if (d.state() != DataChannel.State.CONNECTING) opened++;
      pc.put("dataChannelsOpened", opened);
      pc.put("dataChannelsClosed", 0);
      map.put("P", new RTCStats(now, "peer-connection", "P", pc));
      Map<String, Object> transport = new LinkedHashMap<>();
      transport.put("dtlsState", iceConnectionState == IceConnectionState.CONNECTED ? "connected" : "new");
      transport.put("iceState", iceConnectionState.name().toLowerCase(Locale.US));
      transport.put("bytesSent", java.math.BigInteger.ZERO);
      transport.put("bytesReceived", java.math.BigInteger.ZERO);
      map.put("T01", new RTCStats(now, "transport", "T01", transport));
      for (RtpTransceiver t : transceivers) {
        if (t.mid == null) continue;
        if (t.getDirection().sends() && t.getSender().track() != null) {
          Map<String, Object> out = new LinkedHashMap<>();
          out.put("kind", t.kind());
          out.put("mid", t.mid);
          out.put("trackIdentifier", t.getSender().track().id());
          out.put("packetsSent", 0L);
          out.put("bytesSent", java.math.BigInteger.ZERO);
          out.put("active", t.getSender().track().enabled());
          String id = "OT" + t.mid;
          map.put(id, new RTCStats(now, "outbound-rtp", id, out));
        }
        if (t.remoteSends) {
          Map<String, Object> in = new LinkedHashMap<>();
          in.put("kind", t.kind());
          in.put("mid", t.mid);
          in.put("trackIdentifier", t.getReceiver().track().id());
          in.put("packetsReceived", 0L);
          in.put("bytesReceived", java.math.BigInteger.ZERO);
          in.put("packetsLost", 0);
          String id = "IT" + t.mid;
          map.put(id, new RTCStats(now, "inbound-rtp", id, in));
        }
      }
      for (DataChannel d : dataChannels) {
        Map<String, Object> dc = new LinkedHashMap<>();
        dc.put("label", d.label());
        dc.put("state", d.state().name().toLowerCase(Locale.US));
        dc.put("messagesSent", d.messagesSent());
        dc.put("bytesSent", java.math.BigInteger.valueOf(d.bytesSent()));
        String id = "D" + d.id();
        map.put(id, new RTCStats(now, "data-channel", id, dc));
      }
    }
    return new RTCStatsReport(now, map);
  }

  public void close() {
    List<DataChannel> channels;
    synchronized (this) {
      if (closed) return;
      closed = true;
      signalingState = SignalingState.CLOSED;
      iceConnectionState = IceConnectionState.CLOSED;
      channels = new ArrayList<>(dataChannels);
    }
    post(() -> {
      for (DataChannel d : channels) d.setState(DataChannel.State.CLOSED);
      observer.onSignalingChange(SignalingState.CLOSED);
      observer.onIceConnectionChange(IceConnectionState.CLOSED);
      observer.onConnectionChange(PeerConnectionState.CLOSED);
    });
  }

  public void dispose() {
    close();
    synchronized (this) {
      for (RtpTransceiver t : transceivers) {
        t.getReceiver().track().dispose();
      }
    }
  }

  // ---- SDP ----

  private String sessionHeader() {
    StringBuilder sb = new StringBuilder();
    sb.append("v=0\r\n");
    sb.append("o=- ").append(sessionId).append(' ').append(sessionVersion++).append(" IN IP4 ")
        .append(InetAddress.getLoopbackAddress().getHostAddress()).append("\r\n");
    sb.append("s=-\r\n");
    sb.append("t=0 0\r\n");
    return sb.toString();
  }

  /**
   * This is built from a Random seeded with sessionId, so every section of one connection carries
   * the same value and no certificate stands behind it; WebRTC puts the SHA-256 hash of its DTLS
   * certificate here.
   */
  private String fingerprint() {
    StringBuilder sb = new StringBuilder();
    java.util.Random r = new java.util.Random(sessionId);
    for (int i = 0; i < 32; i++) {
      if (i > 0) sb.append(':');
      sb.append(String.format(Locale.US, "%02X", r.nextInt(256)));
    }
    return sb.toString();
  }

  private void mediaSection(StringBuilder sb, String kind, String mid, String direction, List<String[]> codecs,
      RtpSender sender, boolean rejected, String setup) {
    StringBuilder pts = new StringBuilder();
    for (String[] c : codecs) pts.append(' ').append(c[0]);
    sb.append("m=").append(kind).append(rejected ? " 0" : " 9").append(" UDP/TLS/RTP/SAVPF").append(pts).append("\r\n");
    sb.append("c=IN IP4 0.0.0.0\r\n");
    sb.append("a=rtcp:9 IN IP4 0.0.0.0\r\n");
    sb.append("a=ice-ufrag:").append(iceUfrag).append("\r\n");
    sb.append("a=ice-pwd:").append(icePwd).append("\r\n");
    sb.append("a=ice-options:trickle\r\n");
    sb.append("a=fingerprint:sha-256 ").append(fingerprint()).append("\r\n");
    sb.append("a=setup:").append(setup).append("\r\n");
    sb.append("a=mid:").append(mid).append("\r\n");
    sb.append("a=").append(direction).append("\r\n");
    boolean sends = direction.equals("sendrecv") || direction.equals("sendonly");
    MediaStreamTrack track = sender == null ? null : sender.track();
    if (sends && track != null) {
      String stream = sender.streamIds.isEmpty() ? "-" : sender.streamIds.get(0);
      sb.append("a=msid:").append(stream).append(' ').append(track.id()).append("\r\n");
    }
    sb.append("a=rtcp-mux\r\n");
    for (String[] c : codecs) {
      sb.append("a=rtpmap:").append(c[0]).append(' ').append(c[1]).append("\r\n");
      if (c[1].startsWith("opus")) sb.append("a=fmtp:").append(c[0]).append(" minptime=10;useinbandfec=1\r\n");
      if (c[1].startsWith("H264")) sb.append("a=fmtp:").append(c[0]).append(" level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f\r\n");
    }
    if (sends && track != null && sender != null) {
      List<String> rids = new ArrayList<>();
      for (RtpParameters.Encoding e : sender.encodings()) if (e.rid != null) rids.add(e.rid);
      if (rids.size() > 1) {
        for (String rid : rids) sb.append("a=rid:").append(rid).append(" send\r\n");
        sb.append("a=simulcast:send ").append(String.join(";", rids)).append("\r\n");
      } else {
        // The SSRC here is the absolute hash code of the track id, so it is fixed for each track,
        // whereas WebRTC picks SSRCs at random.
        long ssrc = Math.abs((long) track.id().hashCode());
        sb.append("a=ssrc:").append(ssrc).append(" cname:").append(Long.toHexString(sessionId)).append("\r\n");
      }
    }
  }

  /**
   * Audio is a fixed list here, and video payload types count up from 96 in the order
   * factory.videoCodecs() gives them, with no rtx entries; WebRTC builds both lists from its media
   * engine.
   */
  private List<String[]> localCodecs(String kind) {
    List<String[]> out = new ArrayList<>();
    if ("audio".equals(kind)) {
      out.add(new String[] {"111", "opus/48000/2"});
      out.add(new String[] {"9", "G722/8000"});
      out.add(new String[] {"0", "PCMU/8000"});
      out.add(new String[] {"8", "PCMA/8000"});
    } else {
      int pt = 96;
      for (String name : factory.videoCodecs()) out.add(new String[] {String.valueOf(pt++), name + "/90000"});
    }
    return out;
  }

  private void dataSection(StringBuilder sb, String mid, String setup) {
    sb.append("m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n");
    sb.append("c=IN IP4 0.0.0.0\r\n");
    sb.append("a=ice-ufrag:").append(iceUfrag).append("\r\n");
    sb.append("a=ice-pwd:").append(icePwd).append("\r\n");
    sb.append("a=ice-options:trickle\r\n");
    sb.append("a=fingerprint:sha-256 ").append(fingerprint()).append("\r\n");
    sb.append("a=setup:").append(setup).append("\r\n");
    sb.append("a=mid:").append(mid).append("\r\n");
    sb.append("a=sctp-port:5000\r\n");
    sb.append("a=max-message-size:262144\r\n");
  }

  private String buildOffer() {
    List<String> mids = new ArrayList<>();
    StringBuilder body = new StringBuilder();
    for (RtpTransceiver t : transceivers) {
      if (t.isStopped()) continue;
      if (t.mid == null) {
        while (byMid.containsKey(String.valueOf(nextMid)) || String.valueOf(nextMid).equals(dataMid)) nextMid++;
        t.mid = String.valueOf(nextMid++);
        byMid.put(t.mid, t);
      }
      mids.add(t.mid);
      mediaSection(body, t.kind(), t.mid, t.getDirection().sdp(), localCodecs(t.kind()), t.getSender(), false, "actpass");
    }
    if (!dataChannels.isEmpty()) {
      if (dataMid == null) {
        while (byMid.containsKey(String.valueOf(nextMid))) nextMid++;
        dataMid = String.valueOf(nextMid++);
      }
      mids.add(dataMid);
      dataSection(body, dataMid, "actpass");
    }
    StringBuilder sb = new StringBuilder(sessionHeader());
    if (!mids.isEmpty()) sb.append("a=group:BUNDLE ").append(String.join(" ", mids)).append("\r\n");
    sb.append("a=msid-semantic: WMS\r\n");
    return sb.append(body).toString();
  }

  private String buildAnswer() {
    List<String> mids = new ArrayList<>();
    StringBuilder body = new StringBuilder();
    for (Section s : remoteSections) {
      mids.add(s.mid);
      if ("application".equals(s.kind)) {
        dataSection(body, s.mid, "active");
        continue;
      }
      RtpTransceiver t = byMid.get(s.mid);
      List<String[]> common = new ArrayList<>();
      List<String[]> mine = localCodecs(s.kind);
      for (String[] theirs : s.codecs) {
        String name = theirs[1].split("/")[0];
        for (String[] m : mine) {
          if (m[1].split("/")[0].equalsIgnoreCase(name)) {
            common.add(theirs);
            break;
          }
        }
      }
      RtpTransceiver.RtpTransceiverDirection remote = RtpTransceiver.RtpTransceiverDirection.fromSdp(s.direction);
      boolean rejected = s.rejected || t == null || common.isEmpty();
      String direction = rejected ? "inactive"
          : RtpTransceiver.RtpTransceiverDirection.of(
              t.getDirection().sends() && t.getSender().track() != null && remote.receives(),
              t.getDirection().receives() && remote.sends()).sdp();
      if (common.isEmpty()) common.addAll(s.codecs.isEmpty() ? mine : s.codecs);
      mediaSection(body, s.kind, s.mid, direction, common, t == null ? null : t.getSender(), rejected, "active");
    }
    StringBuilder sb = new StringBuilder(sessionHeader());
    if (!mids.isEmpty()) sb.append("a=group:BUNDLE ").append(String.join(" ", mids)).append("\r\n");
    sb.append("a=msid-semantic: WMS\r\n");
    return sb.append(body).toString();
  }

  /**
   * This reads only m=, a=mid, direction, a=msid and a=rtpmap lines, gives a section with no a=mid
   * its index as mid, and rejects nothing; WebRTC parses the whole description and fails on
   * malformed lines.
   */
  static List<Section> parse(String sdp) {
    List<Section> out = new ArrayList<>();
    Section current = null;
    int index = 0;
    for (String raw : sdp.split("\r?\n")) {
      String line = raw.trim();
      if (line.startsWith("m=")) {
        current = new Section();
        String[] parts = line.substring(2).split(" ");
        current.kind = parts[0];
        current.rejected = parts.length > 1 && parts[1].equals("0");
        current.mid = String.valueOf(index++);
        out.add(current);
        continue;
      }
      if (current == null) continue;
      if (line.startsWith("a=mid:")) {
        current.mid = line.substring(6);
      } else if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive")) {
        current.direction = line.substring(2);
      } else if (line.startsWith("a=msid:")) {
        String[] parts = line.substring(7).split(" ");
        current.msidStream = parts[0];
        if (parts.length > 1) current.msidTrack = parts[1];
      } else if (line.startsWith("a=rtpmap:")) {
        String[] parts = line.substring(9).split(" ", 2);
        if (parts.length == 2) current.codecs.add(new String[] {parts[0], parts[1]});
      }
    }
    return out;
  }
}
