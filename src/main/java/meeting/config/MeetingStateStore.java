/*
 * Declares the meeting state contract. It has lifecycle calls that attach a Context, start,
 * finish, quit or disconnect a meeting, and clear the meeting, room, state, survey or events.
 * Alongside these are LiveData streams for conference state, attendees, video data, errors, join
 * requests and notifications. Some streams wrap each value in Event, while others carry values
 * directly. joinRoom and setRecordingFlag follow the Kotlin suspend convention: they take a
 * Continuation and return Object, which is either the result or the coroutine suspension marker.
 */
package meeting.config;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import analytics.MediaStats;

import app.livedata3.Event;

import app.meeting.notification.MeetingNotification;

import app.meeting2.ConferenceState;
import app.meeting2.EmojiReaction;
import app.meeting2.EmojiReaction2;
import app.meeting2.MeetingJoinInfo;
import app.meeting2.MeetingJoinResult;
import app.meeting2.VideoData;

import app.join2.JoinRequestState;

import app.model.attendee.Attendee;

import net.evvotec.anymeeting.meeting.domain.hardware.AudioDevice;

import java.util.Collection;
import java.util.List;

import meeting.errors.MeetingError;
import meeting.errors.MeetingErrorWithDetails;

import net.evvotec.anymeeting.common.data.model.CallRatingData;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import firebase.FirebaseInfo;

public interface MeetingStateStore {
    void attachContext(Context context);

    void clearMeeting();

    void clearRoom();

    void clearState();

    void clearSurvey();

    void clearEvents();

    void disconnect();

    void finishMeeting();

    /**
     * Returned as MutableLiveData, so holders of this interface can post rating data as well as
     * observe it.
     */
    MutableLiveData<Event<CallRatingData>> getCallRatingData();

    LiveData<ConferenceState> getConferenceState();

    LiveData<MeetingJoinInfo> getConferenceEvents();

    LiveData<MediaStats> getErrorFlag();

    LiveData<Event<EmojiReaction>> getEventState();

    LiveData<Event<MeetingErrorWithDetails>> getEventResult();

    LiveData<String> getFinishedMeetingCode();

    LiveData<Boolean> getFlagState();

    LiveData<Boolean> getEnabledState();

    LiveData<JoinRequestState> getJoinRequestState();

    /**
     * Also MutableLiveData, so callers can push error events into it directly.
     */
    MutableLiveData<Event<MeetingError>> getMeetingErrorEvent();

    LiveData<Attendee> getMeetingState();

    LiveData<List<Long>> getIds();

    LiveData<List<Long>> getIdList();

    LiveData<List<Event<MeetingNotification>>> getMessages();

    LiveData<Collection<Attendee>> getNotifications();

    LiveData<VideoData> getPageState();

    LiveData<VideoData> getStateFlag();

    LiveData<Boolean> getOpenState();

    LiveData<VideoData> getPendingState();

    /**
     * Gives one stream per page number, while getParticipantsPage takes no page argument.
     */
    LiveData<Collection<VideoData>> getParticipantsByPage(int page);

    LiveData<AudioDevice> getParticipantsState();

    LiveData<Collection<VideoData>> getParticipantsPage();

    LiveData<FirebaseInfo> getLiveState();

    /**
     * Streams the VideoData for the given id.
     */
    LiveData<VideoData> getRoomState(long id);

    LiveData<Event<Boolean>> getResultState();

    boolean isHost();

    boolean isActive();

    boolean isSurveyInMeetingShown();

    void quitMeeting(boolean force);

    void setError(Throwable error);

    void setFinishedCode(String code);

    void setJoinState(EmojiReaction2 emojiReaction2);

    void setVolumeMuted(boolean muted);

    void setPageIndex(int index);

    /**
     * A suspending call: the Object returned is either the completed result or the coroutine
     * suspension marker.
     */
    Object setRecordingFlag(boolean recording, Continuation<? super Unit> continuation);

    void setReady(boolean ready);

    void setRoomId(long id);

    void startMeeting();

    LiveData<Boolean> getVisibleState();

    /**
     * Suspends like setRecordingFlag, taking a meeting code and a name before completing with
     * Unit.
     */
    Object joinRoom(String code, String name, Continuation<? super Unit> continuation);

    void addListener(MeetingJoinResult meetingJoinResult);
}
