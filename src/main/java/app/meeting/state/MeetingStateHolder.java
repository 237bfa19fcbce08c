/*
 * Declares the meeting-wide state surface: dozens of LiveData streams to observe, synchronous
 * setters and lifecycle calls, a few plain getters and checks, and Kotlin suspend operations.
 * Callers observe the streams for state, push changes through the setters, and call suspend
 * members from a coroutine or with an explicit continuation. Several of its types also appear in
 * CallRatingStore, MeetingRepository and CallActions.
 */
package app.meeting.state;

import android.content.Intent;
import android.util.Size;

import androidx.lifecycle.LiveData;

import net.evvotec.anymeeting.janus.data.model.peer.PauseReason;
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState;

import app.call.media.BackgroundEffect;
import app.call.media.E2eeState;
import app.call.media.MeetingSecuritySettings;
import app.call.media.MultiShareConfig;
import app.call.media.Quality;
import app.call.media.VideoQuality;
import app.call.media.VideoRestriction;

import app.model.attendee.Attendee;
import chat.ChatNotice;
import chat.ChatRecipient;


import app.meeting2.AttendantConnectionInfo;
import app.meeting2.ConferenceState;
import app.meeting2.EmojiReaction;
import app.meeting2.EmojiReaction2;
import app.meeting2.MeetingJoinInfo;
import app.meeting2.MuteAction;
import app.meeting2.RecordingState;
import app.meeting2.ScreenShareInfo;
import app.meeting2.VideoData;

import app.meeting3.E2EEAvailability;
import app.meeting3.MeetingSettings;

import app.meeting.notification.AttendeeNotificationData;
import app.meeting.notification.MeetingNotification;

import app.model.attendee.AttendeeJoinRequest;
import app.model.attendee.InvitedAttendee;

import firebase.FirebaseInfo;


import net.evvotec.anymeeting.janus.data.model.pager.VideoMode;

import chat.TypingAttendant;

import core.model.StatusMessage;

import app.livedata3.Event;
import event.MeetingConnectionState;

import janus.model.meeting.VideoCodecType;

import java.util.Collection;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import meeting.errors.MeetingError;
import meeting.errors.MeetingErrorWithDetails;

import net.evvotec.anymeeting.common.data.model.CallRatingData;

import notes.NotesRecipient;

public interface MeetingStateHolder {
    /**
     * Each observe member returns LiveData, which notifies observers on the main thread while
     * their lifecycle is active and replays the latest value to a newly active observer.
     */
    LiveData<List<TypingAttendant>> observeSurveys();

    LiveData<EmojiReaction> observeAudioDevices();
    LiveData<MeetingJoinInfo> observeActiveSpeaker();
    LiveData<NotesRecipient> observeReactions();
    LiveData<Boolean> observeHandRaised();
    LiveData<MeetingConnectionState> observePagination();
    LiveData<FirebaseInfo> observeLayout();
    LiveData<List<ChatNotice>> observeLayoutList();
    /**
     * This is the only observer that takes an argument: an int index picks which collection of
     * VideoData comes back, and no range is declared for it.
     */
    LiveData<Collection<VideoData>> observeTabs(int index);


    LiveData<MuteAction> observeSpeakers();
    /**
     * Emits event.AnnotationEvent, the type setPollState takes; it is a different type from the
     * annotation2.AnnotationEvent used by CallActions and CallStateHandler.
     */
    LiveData<event.AnnotationEvent> observeEvents();
    LiveData<Unit> observeParticipantLimit();
    /**
     * Looks up one participant by a long id but still answers with LiveData, so the value can
     * change after the call returns.
     */
    LiveData<VideoData> getParticipantById(long id);
    LiveData<VideoData> observeCurrentParticipant();
    /**
     * observeActiveParticipants and observeTabs emit collections of VideoData, while
     * observeRemoteStreams emits Attendee collections and observeRemoteParticipants emits
     * AttendeeJoinRequest collections.
     */
    LiveData<Collection<VideoData>> observeActiveParticipants();
    LiveData<Collection<InvitedAttendee>> observeBreakoutRooms();
    /**
     * VideoCodecType is emitted by both observeVideoCodecType and observeVideoCodec, and is taken
     * by setMeetingNotes.
     */
    LiveData<VideoCodecType> observeVideoCodecType();
    LiveData<Boolean> observeCameraEnabled();
    /**
     * Emits app.model.chat.ChatMessage, a different class from the chat.ChatMessage list that
     * observeChatList emits.
     */
    LiveData<app.model.chat.ChatMessage> observeCaptions();
    LiveData<Boolean> observeDataSaver();
    LiveData<Boolean> observeConnected();
    LiveData<Boolean> observeIsRecording();
    LiveData<Boolean> observeDeviceStatus();
    LiveData<Boolean> observeRaisedHands();
    LiveData<Boolean> observeWaitingForHost();
    LiveData<Boolean> observeAudioMuted();
    LiveData<AttendeeNotificationData> observeHostPresence();
    LiveData<String> observeTypingUsers();
    LiveData<List<Long>> observeSelectedParticipants();
    LiveData<Boolean> observeScreenShareAllowed();
    LiveData<errors.LeaveReason> observeChatStatus();
    LiveData<Collection<AttendeeJoinRequest>> observeRemoteParticipants();
    LiveData<Boolean> observeRecording();
    /**
     * Emits MeetingSecuritySettings, the type that updateLocalState takes and that
     * CallRatingStore.submitRating also receives.
     */
    LiveData<MeetingSecuritySettings> observeLocalState();
    LiveData<Boolean> observeLowBandwidth();
    LiveData<String> observeTitle();
    LiveData<ChatRecipient> observeTranscript();
    LiveData<Boolean> observeRecordingPaused();
    LiveData<E2eeState> observeSpeakingStatus();
    LiveData<Boolean> observeMicrophoneState();
    LiveData<Boolean> observeHandStatus();
    LiveData<Boolean> observeScreenShareEnabled();
    LiveData<RtcPeerState> observeMeetingStatus();
    LiveData<VideoData> observeCurrentUser();
    LiveData<Boolean> observeRaiseHandVisibility();
    /**
     * A plain getter among the observers: it returns a list of StatusMessage at once rather than a
     * stream.
     */
    List<StatusMessage> getParticipantsSnapshot();
    LiveData<Boolean> observeOnlineStatus();
    LiveData<Boolean> observeWaitingRoom();
    LiveData<VideoData> observePinnedParticipants();
    LiveData<ConferenceState> observeMeetingEvents();
    LiveData<Boolean> observeMicrophoneEnabled();
    LiveData<E2EEAvailability> observeSecurityStatus();
    /**
     * observeMediaRoute and observeMediaRoutes both emit VideoRestriction.
     */
    LiveData<VideoRestriction> observeMediaRoute();
    LiveData<analytics.MediaStats> observeMeetingTimer();
    LiveData<Integer> observeUnreadCount();
    LiveData<Quality> observeVideoStream();
    LiveData<MeetingError> observeChatMessages();
    LiveData<Boolean> observeNoiseSuppressed();
    LiveData<Boolean> observeMuteAllState();
    LiveData<Boolean> observeLocked();
    LiveData<RecordingState> observeNetworkQuality();
    LiveData<MeetingNotification> observeMeetingSettings();
    /**
     * Wrapped in the app's Event type, as are observeErrorEvents and observeNotificationErrors;
     * every other stream carries bare values.
     */
    LiveData<app.livedata3.Event<Pair<Integer, Integer>>> observeVideoQuality();
    LiveData<VideoQuality> observeSurvey();
    LiveData<app.livedata3.Event<ScreenShareInfo>> observeErrorEvents();
    LiveData<VideoMode> observeUiState();
    LiveData<app.livedata3.Event<Boolean>> observeNotificationErrors();
    LiveData<MeetingErrorWithDetails> observeHostControls();
    LiveData<Boolean> observeScreenShare();
    LiveData<VideoRestriction> observeMediaRoutes();
    LiveData<List<chat.ChatMessage>> observeChatList();
    LiveData<List<Long>> observeParticipantIds();
    LiveData<Collection<Attendee>> observeRemoteStreams();
    LiveData<Boolean> observeReconnecting();
    LiveData<Boolean> observeScreenShareActive();
    LiveData<VideoCodecType> observeVideoCodec();
    LiveData<Boolean> observeCaptionsEnabled();
    LiveData<Boolean> getChatRestricted();

    /**
     * Synchronous setters and lifecycle calls follow; each returns void, so callers get no result
     * back from them.
     */
    void setUiState(VideoMode mode);
    void setVideoSize(Size size);
    void setAudioEnabled(boolean enabled);
    void setCameraEnabled(boolean enabled);
    /**
     * onResume and onPause share the Android lifecycle callback names, but the interface itself
     * fixes no call order between them or disconnect.
     */
    void onResume();
    /**
     * Combines types produced elsewhere: MeetingRepository returns MeetingJoinInfo and
     * AttendantConnectionInfo, and CallRatingStore.getCallSecurity returns MeetingSettings.
     */
    void applyConfiguration(MeetingJoinInfo config, AttendantConnectionInfo connectionInfo, MeetingSettings settings);
    void clearError();
    void setMessageFilter(ChatRecipient filter);
    void setDefaultSpeakerId(long participantId);
    /**
     * setMeetingMode and setSpeakerMode take the same pair of arguments: a boolean plus a
     * PauseReason.
     */
    void setMeetingMode(boolean enabled, PauseReason audioMode);
    void setLayoutMode(int mode);
    void setSpeakerVolume(int volume);
    void setPassword(String password);
    void setVolumeLevel(int volume);
    void setPinnedParticipant(long participantId);
    void setCameraQuality(int quality);
    void clearSpeakers();
    void setMicrophoneMuted(boolean muted);
    void setActiveSpeaker(long participantId);
    void setNoiseSuppression(boolean suppression);
    void setConnectionStatus(VideoQuality status);
    void setScreenShareAllowed(boolean enabled);
    void setChatFilter(String filter);
    void setSharingEnabled(boolean enabled);
    void setVideoStream(Quality quality);
    void setMeetingNotes(VideoCodecType url);
    void setSpeakerMode(boolean enabled, PauseReason config);
    void setActiveTab(int firstButtonsCount);
    void setPollState(event.AnnotationEvent event);
    /**
     * Takes BackgroundEffect, the type CallRatingStore stores with setSession and exposes through
     * observeSession.
     */
    void setRecordingState(BackgroundEffect effect);
    void setSharingPermission(EmojiReaction2 enabled);
    void setMeetingLocked(boolean locked);
    void setRecordingPaused(boolean paused);
    void handleIntent(Intent intent, boolean result);
    void resetMeeting();
    void onPause();
    void disconnect();
    void setFilter(ConferenceState conferenceState);
    void quitMeeting(boolean b);
    void stopTimer();
    void resetState();
    void onCallStarted();
    /**
     * Plain getters answer at once, without a continuation.
     */
    int getParticipantCount();

    String getMeetingId();

    boolean isHost();

    boolean isSurveyInMeetingShown();

    /**
     * Returns the CallRatingData type that CallRatingStore.submitRating takes.
     */
    CallRatingData getCallRatingData();

    /**
     * From here on, every member except isMuted, isVideoFeedLimitReached and isPinnedMode is a
     * Kotlin suspend function seen from Java: the returned Object is either the result or the
     * suspension marker, and the trailing continuation receives the outcome when the call
     * completes later.
     */
    Object inviteUser(String userName, String sessionId, Continuation<? super Unit> continuation);

    Object setScreenSharing(boolean enabled, Continuation<? super Unit> continuation);

    Object setUserNameOverride(String userName, Continuation<? super Unit> continuation);

    Object joinBreakoutRoom(String roomId, String participantName, Continuation<? super Unit> continuation);

    Object setDisplayName(String name, Continuation<? super Unit> continuation);

    Object requestPermission(String permission, Continuation<? super Unit> continuation);

    Object setHostPrivilege(boolean host, Continuation<? super Unit> continuation);

    Object stopScreenShare(Continuation<? super Unit> continuation);

    Object setMuteAll(boolean mute, Continuation<? super Unit> continuation);

    Object sendReaction(NotesRecipient reaction, Continuation<? super Unit> continuation);

    Object updateParticipant(String participantId, String action, Continuation<? super Unit> continuation);

    /**
     * removeParticipant and endMeeting take only the continuation, so they name no target.
     */
    Object removeParticipant( Continuation<? super Unit> continuation);

    Object updatePresence(String presenceId, Continuation<? super Unit> continuation);

    /**
     * Delivers a Boolean through its continuation, while most suspend calls here deliver Unit;
     * fetchCallRating delivers a MultiShareConfig.
     */
    Object verifyPasscode(String code, Continuation<? super Boolean> continuation);

    Object updateLocalState(MeetingSecuritySettings state, Continuation<? super Unit> continuation);

    Object endMeeting( Continuation<? super Unit> continuation);

    Object fetchCallRating(Continuation<? super MultiShareConfig> continuation);

    Object loadSettings(Continuation<? super Unit> continuation);

    /**
     * Addresses the message with a ChatRecipient, the type that setMessageFilter takes and
     * observeTranscript emits.
     */
    Object sendDirectMessage(String message,  ChatRecipient recipient, Continuation<? super Unit> continuation);

    Object startRecording(Continuation<? super Unit> continuation);

    Object sendChatMessage(String message, Continuation<? super Unit> continuation);
    /**
     * Synchronous boolean checks sit between the suspend calls and return at once.
     */
    boolean isMuted();

    boolean isVideoFeedLimitReached();

    boolean isPinnedMode();

    Object setVideoStreaming(boolean streaming, Continuation<? super Unit> continuation);

    /**
     * Takes a Size like setVideoSize, but as a suspend call.
     */
    Object setPreviewSize(Size size, Continuation<? super Unit> continuation);
}
