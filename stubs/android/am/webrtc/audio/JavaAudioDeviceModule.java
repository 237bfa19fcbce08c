// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls. The microphone and speaker are devices: this module only keeps
// their mute state.
package am.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule implements AudioDeviceModule {
  public enum AudioRecordStartErrorCode { AUDIO_RECORD_START_EXCEPTION, AUDIO_RECORD_START_STATE_MISMATCH }

  public enum AudioTrackStartErrorCode { AUDIO_TRACK_START_EXCEPTION, AUDIO_TRACK_START_STATE_MISMATCH }

  public interface AudioRecordErrorCallback {
    void onWebRtcAudioRecordInitError(String errorMessage);

    void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

    void onWebRtcAudioRecordError(String errorMessage);
  }

  public interface AudioTrackErrorCallback {
    void onWebRtcAudioTrackInitError(String errorMessage);

    void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

    void onWebRtcAudioTrackError(String errorMessage);
  }

  public static Builder builder(Context context) {
    return new Builder(context);
  }

  public static class Builder {
    private final Context context;
    private boolean useHardwareAcousticEchoCanceler = true;
    private boolean useHardwareNoiseSuppressor = true;
    private AudioRecordErrorCallback audioRecordErrorCallback;
    private AudioTrackErrorCallback audioTrackErrorCallback;

    private Builder(Context context) {
      this.context = context;
    }

    public Builder setUseHardwareAcousticEchoCanceler(boolean use) {
      useHardwareAcousticEchoCanceler = use;
      return this;
    }

    public Builder setUseHardwareNoiseSuppressor(boolean use) {
      useHardwareNoiseSuppressor = use;
      return this;
    }

    public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) {
      audioRecordErrorCallback = callback;
      return this;
    }

    public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) {
      audioTrackErrorCallback = callback;
      return this;
    }

    /**
     * The hardware echo-canceler and noise-suppressor settings are dropped here, and the two error
     * callbacks are kept but never called.
     */
    public JavaAudioDeviceModule createAudioDeviceModule() {
      return new JavaAudioDeviceModule(context, audioRecordErrorCallback, audioTrackErrorCallback);
    }
  }

  private final Context context;
  private final AudioRecordErrorCallback recordErrors;
  private final AudioTrackErrorCallback trackErrors;
  private volatile boolean speakerMute;
  private volatile boolean microphoneMute;
  private volatile boolean released;

  private JavaAudioDeviceModule(Context context, AudioRecordErrorCallback recordErrors, AudioTrackErrorCallback trackErrors) {
    this.context = context;
    this.recordErrors = recordErrors;
    this.trackErrors = trackErrors;
  }

  @Override
  public long getNativeAudioDeviceModulePointer() {
    // Always 0 here, because no native module exists; the real module creates one on its first
    // call and returns its address.
    return 0;
  }

  @Override
  public void release() {
    released = true;
  }

  @Override
  public void setSpeakerMute(boolean mute) {
    speakerMute = mute;
  }

  @Override
  public void setMicrophoneMute(boolean mute) {
    microphoneMute = mute;
  }
}
