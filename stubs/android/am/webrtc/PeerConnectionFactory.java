// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

import am.webrtc.audio.AudioDeviceModule;
import android.content.Context;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes connections, sources and tracks. Each factory has one signalling thread on which every
 * connection of the factory answers its observers, as the native engine does.
 */
public class PeerConnectionFactory {
  private static volatile boolean initialized;

  public static class InitializationOptions {
    final Context applicationContext;
    final String fieldTrials;

    private InitializationOptions(Context applicationContext, String fieldTrials) {
      this.applicationContext = applicationContext;
      this.fieldTrials = fieldTrials;
    }

    public static Builder builder(Context applicationContext) {
      return new Builder(applicationContext);
    }

    public static class Builder {
      private final Context applicationContext;
      private String fieldTrials = "";

      Builder(Context applicationContext) {
        this.applicationContext = applicationContext;
      }

      public Builder setFieldTrials(String fieldTrials) {
        this.fieldTrials = fieldTrials;
        return this;
      }

      public InitializationOptions createInitializationOptions() {
        return new InitializationOptions(applicationContext, fieldTrials);
      }
    }
  }

  public static class Options {
    public int networkIgnoreMask;
    public boolean disableEncryption;
    public boolean disableNetworkMonitor;
  }

  public static class Builder {
    private Options options;
    private AudioDeviceModule audioDeviceModule;
    private VideoEncoderFactory videoEncoderFactory;
    private VideoDecoderFactory videoDecoderFactory;

    private Builder() {}

    public Builder setOptions(Options options) {
      this.options = options;
      return this;
    }

    public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
      this.audioDeviceModule = audioDeviceModule;
      return this;
    }

    public Builder setVideoEncoderFactory(VideoEncoderFactory videoEncoderFactory) {
      this.videoEncoderFactory = videoEncoderFactory;
      return this;
    }

    public Builder setVideoDecoderFactory(VideoDecoderFactory videoDecoderFactory) {
      this.videoDecoderFactory = videoDecoderFactory;
      return this;
    }

    public PeerConnectionFactory createPeerConnectionFactory() {
      if (!initialized) {
        throw new IllegalStateException(
            "PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory.");
      }
      return new PeerConnectionFactory(options, audioDeviceModule, videoEncoderFactory, videoDecoderFactory);
    }
  }

  /**
   * Only sets the flag and ignores the options, whereas the library loads its native code and
   * applies the field trials here.
   */
  public static void initialize(InitializationOptions options) {
    initialized = true;
  }

  public static Builder builder() {
    return new Builder();
  }

  private final Options options;
  private final AudioDeviceModule audioDeviceModule;
  private final VideoEncoderFactory encoderFactory;
  private final VideoDecoderFactory decoderFactory;
  final ExecutorService signalingThread = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "signaling_thread");
    t.setDaemon(true);
    return t;
  });
  private volatile boolean disposed;

  private PeerConnectionFactory(Options options, AudioDeviceModule adm, VideoEncoderFactory encoders, VideoDecoderFactory decoders) {
    this.options = options;
    this.audioDeviceModule = adm;
    this.encoderFactory = encoders;
    this.decoderFactory = decoders;
  }

  public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
    // Null here only after dispose; the library throws IllegalStateException on a disposed factory
    // and gives null when native creation fails.
    if (disposed) return null;
    return new PeerConnection(this, rtcConfig, observer);
  }

  public MediaStream createLocalMediaStream(String label) {
    return new MediaStream(label);
  }

  public VideoSource createVideoSource(boolean isScreencast, boolean alignTimestamps) {
    // alignTimestamps is ignored, whereas the library passes it to its native source.
    return new VideoSource(isScreencast);
  }

  public VideoSource createVideoSource(boolean isScreencast) {
    return createVideoSource(isScreencast, true);
  }

  public VideoTrack createVideoTrack(String id, VideoSource source) {
    return new VideoTrack(id, source);
  }

  public AudioSource createAudioSource(MediaConstraints constraints) {
    return new AudioSource(constraints);
  }

  public AudioTrack createAudioTrack(String id, AudioSource source) {
    return new AudioTrack(id, source);
  }

  public void dispose() {
    // May be called again here, and the create methods still work afterwards; the library throws
    // IllegalStateException on any such call after dispose.
    disposed = true;
    signalingThread.shutdown();
  }

  /** Video codec names this factory can send and receive, in preference order. */
  List<String> videoCodecs() {
    LinkedHashSet<String> names = new LinkedHashSet<>();
    if (encoderFactory != null) {
      for (VideoCodecInfo c : encoderFactory.getSupportedCodecs()) names.add(c.name.toUpperCase(java.util.Locale.ROOT));
    }
    if (decoderFactory != null) {
      for (VideoCodecInfo c : decoderFactory.getSupportedCodecs()) names.add(c.name.toUpperCase(java.util.Locale.ROOT));
    }
    if (names.isEmpty()) names.add("VP8");
    return new ArrayList<>(names);
  }

  static String newId() {
    return UUID.randomUUID().toString();
  }
}
