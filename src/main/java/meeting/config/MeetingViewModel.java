package meeting.config;

import android.content.Intent;
import android.util.Size;

import androidx.lifecycle.LiveData;

import java.util.Collection;
import java.util.List;

import net.evvotec.anymeeting.common.data.model.CallRatingData;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import net.evvotec.anymeeting.janus.data.model.pager.VideoMode;

import net.evvotec.anymeeting.janus.data.model.peer.PauseReason;

import app.call.media.E2eeState;
import app.call.media.MeetingSecuritySettings;
import app.call.media.MultiShareConfig;
import app.call.media.Quality;
import app.call.media.VideoQuality;
import app.call.media.VideoRestriction;

import app.livedata3.Event;

import app.meeting2.MeetingJoinInfo;
import app.meeting2.RecordingState;

import app.meeting3.E2EEAvailability;

import app.model.attendee.Attendee;
import app.model.attendee.AttendeeJoinRequest;

import event.AnnotationEvent;
import event.MeetingConnectionState;

import net.evvotec.anymeeting.meeting.domain.hardware.AudioDevice;

import errors.LeaveReason;

import janus.model.meeting.VideoCodecType;

import notes.NotesRecipient;

/**
 * Declares what the meeting screen reads and drives. Observable state such as mute, camera,
 * recording, screen share, hand raise, lock, waiting room and encryption flags is exposed as
 * LiveData. Snapshot queries such as isMuted, isRecording and getParticipantCount return plain
 * values. Setters change layout, page, quality and device routing. Long-running actions, among
 * them joining, leaving, ending, screen share, recording, messages, reactions and surveys, follow
 * the Kotlin suspend convention with a Continuation argument and an Object result.
 */
public interface MeetingViewModel {
    boolean isMuted();

    /**
     * Each update is a pair of integers wrapped in Event.
     */
    LiveData<Event<Pair<Integer, Integer>>> getVideoQualityState();

    AudioDevice getParticipantFilter();

    /**
     * The Object returned is either the completed result or the coroutine suspension marker, as
     * for every Continuation-taking method here.
     */
    Object setAudioEnabled(boolean enabled, Continuation<? super Unit> continuation);

    Object joinMeeting(String code, Continuation<? super Unit> continuation);

    LiveData<MeetingJoinInfo> getParticipantsEvent();

    LiveData<Boolean> getScreenShareState();

    LiveData<NotesRecipient> getRoomEvent();

    LiveData<Boolean> getRecordingState();

    /**
     * A plain snapshot, while getScreenShareState offers the same kind of flag as a stream.
     */
    boolean isScreenSharing();

    void clearDialog();

    LiveData<Boolean> getRaiseHandState();

    Object sendMessage(String message, Continuation<? super Unit> continuation);

    boolean isRecording();

    boolean isVideoEnabled();

    /**
     * Unlike the other suspending calls, it completes with a MultiShareConfig rather than Unit.
     */
    Object leaveMeeting(Continuation<? super MultiShareConfig> continuation);

    void setLayout(int layout);

    LiveData<Collection<AttendeeJoinRequest>> getParticipants();

    LiveData<Boolean> getMuteState();

    LiveData<MeetingSecuritySettings> getChatMessages();

    LiveData<Boolean> getSpeakerState();

    void setVideoQuality(int quality);

    LiveData<Boolean> getLocalVideoState();

    void setPreviewSize(Size size);

    Object startScreenShare(Continuation<? super Unit> continuation);

    /**
     * Takes the Intent returned to the screen-share flow together with an enabled flag.
     */
    Object handleScreenShareResult(Intent intent, boolean enabled, Continuation<? super Unit> continuation);

    void stopScreenShare();

    void setDisplayOptions(VideoQuality videoQuality);

    LiveData<VideoCodecType> getCodecType();

    /**
     * Separate from isMuted. Both return plain booleans read at call time.
     */
    boolean isLocalAudioMuted();

    Object submitSurvey(String answer, Continuation<? super Unit> continuation);

    LiveData<Boolean> getHandRaisedState();

    LiveData<MeetingConnectionState> getNetworkQualityState();

    Object requestUnmute(Continuation<? super Unit> continuation);

    LiveData<Boolean> getCameraState();

    LiveData<Boolean> getAudioRouteState();

    LiveData<Quality> getInviteState();

    void setAudioRouted(boolean routed);

    void setVideoRouted(boolean routed);

    boolean isConnected();

    LiveData<Integer> getUnreadCount();

    LiveData<E2EEAvailability> getReactionState();

    void addChatMessage(VideoCodecType videoCodecType);

    Object confirmLeave(Continuation<? super Unit> continuation);

    void setCurrentPage(int page);

    LiveData<VideoRestriction> getErrorState();

    Object sendReaction(NotesRecipient notesRecipient, Continuation<? super Unit> continuation);

    LiveData<String> getNameState();

    LiveData<AudioDevice> getParticipantsList();

    /**
     * A snapshot count, not observable. Read it again after changes.
     */
    int getParticipantCount();

    void setMeetingState(Quality quality);

    /**
     * The second parameter is a PauseReason even though it is named audioMode.
     */
    void setCameraEnabled(boolean enabled, PauseReason audioMode);

    Object updateRole(MeetingSecuritySettings meetingSecuritySettings, Continuation<? super Unit> continuation);

    void clearErrors();

    CallRatingData getCallRatingData();

    LiveData<Attendee> getMeetingInfo();

    LiveData<Boolean> getHostState();

    void setLayoutMode(AnnotationEvent layoutMode);

    /**
     * Returned as LiveData, so observers see changes to key validity instead of a one-time answer.
     */
    LiveData<Boolean> hasValidEndToEndEncryptionKey();

    LiveData<LeaveReason> getLocalState();

    LiveData<Boolean> getLockState();

    LiveData<Boolean> isEndToEndEncryptionEnabled();

    boolean isHost();

    void setStartTime(long time);

    /**
     * Takes the same PauseReason parameter as setCameraEnabled.
     */
    void setMicrophoneEnabled(boolean enabled, PauseReason audioMode);

    /**
     * A snapshot, like getParticipantCount. setPage, setCurrentPage and setPageIndex-style calls
     * change which page is shown.
     */
    int getPageCount();

    boolean isVideoFeedLimitReached();

    void addListener(VideoMode videoMode);

    void setHandRaised(boolean raised);

    /**
     * Returns a List read at call time, not a stream.
     */
    List<AudioDevice> getSelectedParticipants();

    LiveData<RecordingState> getCallStatus();

    void setMuted(boolean muted);

    LiveData<Boolean> getRecordingIndicator();

    LiveData<VideoQuality> getPrivateChat();

    LiveData<Boolean> getChatEnabled();

    void setChatOpen(boolean open);

    LiveData<Boolean> getShareState();

    void selectParticipant(AudioDevice participant);

    Object setRecording(boolean recording, Continuation<? super Unit> continuation);

    LiveData<Boolean> getPollState();

    LiveData<Boolean> getSurveyState();

    Object leaveRoom(Continuation<? super Unit> continuation);

    LiveData<Boolean> getBackgroundState();

    void setBackgroundBlur(boolean blur);

    LiveData<E2eeState> getSpeakerEvents();

    Object updatePreviewSize(Size size, Continuation<? super Unit> continuation);

    Object endMeeting(Continuation<? super Unit> continuation);

    void setMeetingCode(String code);

    LiveData<Boolean> getMeetingLocked();

    void setPage(int page);

    LiveData<VideoRestriction> getRemoteEvents();

    /**
     * Takes a boxed Boolean, so null can be passed, and a raw Continuation with no declared result
     * type.
     */
    Object setAudioMuteRequest(Boolean muted, Continuation continuation);

    LiveData<AnnotationEvent> getSpeakerEvent();

    LiveData<Boolean> getWaitingRoomState();

    LiveData<VideoMode> getDeviceEvent();
}
