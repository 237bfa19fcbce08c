/*
 * Describes the connection the UI uses to drive a conference: joining, logging in, starting or
 * quitting a meeting, and fetching meeting info. It also exposes conference state, join-request
 * state, encryption flags, and error and rating events as LiveData.
 */
package net.evvotec.anymeeting.meeting.api;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.meeting2.ConferenceState;
import app.meeting2.MeetingJoinData;
import app.meeting2.MeetingJoinInfo;
import app.meeting2.MeetingJoinResult;
import meeting.errors.MeetingError;
import app.livedata3.Event;
import app.join2.JoinRequestState;

import net.evvotec.anymeeting.common.data.model.CallRatingData;
import net.evvotec.anymeeting.common.ui.NavigationTarget;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface IBinderConferenceConnection {
    LiveData<Boolean> hasValidEndToEndEncryptionKey();

    LiveData<Boolean> isEndToEndEncryptionEnabled();

    void joinMeeting(MeetingJoinResult meetingJoinResult);

    /**
     * Kotlin suspend function. Java callers pass a Continuation, and the returned Object is either
     * the result or a marker that the call suspended.
     */
    Object loginMeeting(Context context, MeetingJoinData meetingJoinData, NavigationTarget navigationTarget, Continuation<? super Unit> continuation);

    void quitMeeting(boolean z);

    Object startOrJoinActiveMeeting(Context context, MeetingJoinData meetingJoinData, NavigationTarget navigationTarget, Continuation<? super Unit> continuation);

    boolean isHost();

    boolean isSurveyInMeetingShown();

    Object getMeetingInfo(String str, Continuation<? super MeetingJoinInfo> continuation);

    void setNavigationTarget(NavigationTarget navigationTarget);

    LiveData<ConferenceState> getConferenceState();

    LiveData<String> getFinishedMeetingCode();

    LiveData<String> getLoadingMeetingCode();

    /**
     * Returned as MutableLiveData rather than LiveData, so callers can also set these values.
     */
    MutableLiveData<Event<CallRatingData>> getCallRatingData();

    MutableLiveData<Event<MeetingError>> getMeetingErrorEvent();

    LiveData<JoinRequestState> getJoinRequestState();
}
