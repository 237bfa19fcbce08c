/*
 * Declares a broad meeting settings contract on top of CallDataSource and participant events. It
 * combines lifecycle calls, synchronous setters, Kotlin suspend operations and many observable
 * flows. Each suspend method is exposed to Java with a trailing Continuation and an Object return.
 * The observers return StateFlow where a current value is always readable, and plain Flow
 * elsewhere.
 */
package app.network;

import androidx.annotation.NonNull;

import app.call.config.CaptureSize;
import app.call.media.FeatureList;
import app.call.media.MeetingConfiguration;
import app.call.media.MeetingSecuritySettings;
import app.call.media.MultiShareConfig;
import app.call.media.PhoneInfo;
import app.call.media.Quality;
import app.call.media.RecordingState;
import app.call.media.VideoQuality;
import app.call.media.WebRtcConfiguration;
import app.call.participants.ParticipantListener;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.StateFlow;
import kotlin.Unit;

public interface SettingsManager extends CallDataSource, ParticipantListener {
    void start();

    void reset();

    void setMuted(boolean muted);

    void setEnabled(boolean enabled);

    void setVolume(int volume);

    boolean isActive();

    /**
     * Suspends; the Boolean is passed through with no further meaning evident here.
     */
    Object setActive(boolean b, @NonNull Continuation<? super Unit> continuation);

    void setOptions(@NonNull WebRtcConfiguration options);
    void setLayout(@NonNull MeetingConfiguration layout);

    void setSettings(@NonNull VideoQuality settings);

    void setFilter(@NonNull Quality filter);

    boolean isReady();

    Object handleEvent(@NonNull CaptureSize event, @NonNull Continuation<? super Unit> continuation);

    Object submit(@NonNull String packageName, @NonNull Continuation<? super Unit> continuation);

    Object apply(@NonNull MeetingSecuritySettings settings, @NonNull Continuation<? super Unit> continuation);

    Object prepare(@NonNull Continuation<? super Unit> continuation);
    /**
     * Unlike the other suspend methods, this takes a raw Continuation, so its result type is not
     * stated.
     */
    Object refresh(@NonNull Continuation Continuation);

    /**
     * StateFlow always holds a current value, so collectors get the latest index at once.
     */
    StateFlow<Integer> observeIndex();
    Flow<Boolean> observeLevel();
    Flow<Boolean> observeFlagA();
    Flow<Quality> observeItems();
    Flow<Boolean> observeFlagB();
    Flow<VideoQuality> observeDetails();
    Flow<CaptureSize> observeResult();
    Flow<FeatureList> observeAlerts();
    Flow<Boolean> observeFlagC();
    StateFlow<Boolean> observeFlagD();
    Flow<Boolean> observeFlagE();
    Flow<String> observeTitle();
    Flow<String> observeSubtitle();
    Flow<PhoneInfo> observeSnapshot();
    Flow<MultiShareConfig> observeMode();
    Flow<MeetingSecuritySettings> observeStatus();
    StateFlow<RecordingState> observeCounter();
}
