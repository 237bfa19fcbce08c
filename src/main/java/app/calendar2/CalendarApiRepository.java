/*
 * Declares the suspending calendar operations: account connection, status lookup, meeting listing
 * and scheduling, settings updates and attachment upload. Each method follows the Kotlin
 * suspend-function shape seen from Java. It takes a Continuation that receives the result and
 * returns Object, which is either the result itself or the coroutine-suspended marker.
 */
package app.calendar2;

import app.calendar.CalendarConfirmSignUp;

import meetingdata.ScheduledMeetingData;

import app.text.MeetingParamsRequest;

import java.io.IOException;
import java.util.List;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import calendar.model.ScheduleMeetingRequest;
import calendar.model.UserCalendarStatus;

public interface CalendarApiRepository {
    Object connectCalendar(String code, Continuation<? super Unit> continuation);

    Object disconnectCalendar(Continuation<? super Unit> continuation);

    Object getCalendarSignUpUrl(Continuation<? super String> continuation);

    /**
     * Looks up status for the given user id, whereas getUserCalendarStatus takes no id.
     */
    Object getCalendarStatusFor(String userId, Continuation<? super UserCalendarStatus> continuation);

    /**
     * Declares IOException, as uploadAttachment also does, so Java callers of these two must
     * handle or rethrow it.
     */
    Object getMeetingToken(Continuation<? super String> continuation) throws IOException;

    Object getUserCalendarStatus(Continuation<? super UserCalendarStatus> continuation);

    Object isImpersonateAccountExist(Continuation<? super Boolean> continuation);

    Object listCalendarMeetings(Continuation<? super List<ScheduledMeetingData>> continuation);

    Object scheduleMeeting(ScheduleMeetingRequest scheduleMeetingRequest, Continuation<? super ScheduledMeetingData> continuation);

    Object updateCalendarSettings(CalendarConfirmSignUp calendarConfirmSignUp, Continuation<? super Unit> continuation);

    Object uploadAttachment(MeetingParamsRequest meetingParamsRequest, Continuation<? super String> continuation) throws IOException;
}
