/*
 * Declares the calendar account operations as Kotlin suspend functions seen from Java: each
 * Object-returning method takes a Continuation that receives the typed result, and returns either
 * that result or the coroutine suspension marker. Alongside them, LiveData getters let observers
 * follow connection errors wrapped in Event, impersonation outcomes and the account email.
 */
package calendar.interactors;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.calendar.CalendarConfirmSignUp;
import app.calendar.CalendarException;
import app.livedata3.Event;
import app.text.MeetingParamsRequest;
import meetingdata.ScheduledMeetingData;
import calendar.model.ScheduleMeetingRequest;
import calendar.model.UserCalendarStatus;
import meeting.errors.MeetingError;
import user.info.UserInfo;

import java.util.List;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface CalendarRepository {

    UserInfo getCalendarSettings();

    Object setImpersonation(String email, Continuation<? super Boolean> continuation);

    Object getCalendars(Continuation<? super List<ScheduledMeetingData>> continuation) throws CalendarException;

    Object fetchCalendarEvents(MeetingParamsRequest meetingParamsRequest, Continuation<? super String> continuation) throws CalendarException;

    Object disconnectCalendar(Continuation<? super Unit> continuation) throws CalendarException;

    Object linkCalendarAccount(CalendarConfirmSignUp calendarConfirmSignUp, Continuation<? super Unit> continuation) throws CalendarException;

    /**
     * Returned as MutableLiveData, so holders of the repository can post values as well as observe
     * them; the same holds for getImpersonationLiveData.
     */
    MutableLiveData<Event<MeetingError>> getConnectionStatusLiveData();

    /**
     * Takes the email to look up, unlike getUserCalendarStatus, which takes no account argument.
     */
    Object fetchCalendarState(String email, Continuation<? super UserCalendarStatus> continuation) throws CalendarException;

    Object getCalendarSignUpUrl(Continuation<? super String> continuation) throws CalendarException;

    Object getUserCalendarStatus(Continuation<? super UserCalendarStatus> continuation);

    Object getCalendarProfile(Continuation<? super UserInfo> continuation);

    LiveData<String> getAccountEmailLiveData();

    Object isImpersonateAccountExist(Continuation<? super Boolean> continuation);

    Object refreshCalendarToken(Continuation<? super Unit> continuation);

    MutableLiveData<Event<Boolean>> getImpersonationLiveData();

    /**
     * Completes with the created meeting or throws CalendarException.
     */
    Object scheduleMeeting(ScheduleMeetingRequest scheduleMeetingRequest, Continuation<? super ScheduledMeetingData> continuation) throws CalendarException;
}
