package app.meeting.info;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.auth.UserInfo;
import meeting.errors.MeetingError;
import kotlin.coroutines.Continuation;
import app.livedata3.Event;
import net.evvotec.anymeeting.meeting.api.IUserInfoProvider;

public interface MeetingInfo extends IUserInfoProvider {
    String getSessionId();

    String getRoomName();

    /**
     * Mutable so producers can post one-shot error events that observers consume once.
     */
    MutableLiveData<Event<MeetingError>> getResultLiveData();

    /**
     * Suspending call that resolves to the refreshed UserInfo once the caller's coroutine resumes.
     */
    Object refreshInfo(Continuation<? super UserInfo> continuation);

    LiveData<UserInfo> getStateLiveData();
}
