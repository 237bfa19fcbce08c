/*
 * Declares meeting lookup, join, creation and saved-value reads as Kotlin suspend functions seen
 * from Java. Each one takes a continuation and returns either its result or the coroutine
 * suspension marker.
 */
package app.meeting.state;

import app.meeting2.AttendantConnectionInfo;

import app.meeting2.MeetingJoinInfo;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface MeetingRepository {
    Object joinMeeting(String url, Continuation<? super Unit> continuation);
    Object joinWithPasscode(String url, String code, Continuation<? super Unit> continuation);
    /**
     * Creation is the only call that delivers AttendantConnectionInfo; the others deliver Unit,
     * MeetingJoinInfo, Boolean or String.
     */
    Object createMeeting(String title, String description, String passcode, boolean waitingRoom, boolean recording, String hostEmail, boolean shareScreen, Continuation<? super AttendantConnectionInfo> continuation);

    Object getMeetingInfoByCode(String url, Continuation<? super MeetingJoinInfo> continuation);
    Object getMeetingInfoByShortcutUrl(String url, Continuation<? super MeetingJoinInfo> continuation);
    Object isMeetingValid(String passcode, Continuation<? super Boolean> continuation);
    Object isPasscodeRequired(String passcode, Continuation<? super Boolean> continuation);
    Object getLastMeetingId(Continuation<? super String> continuation);
    Object getSavedName(Continuation<? super String> continuation);
}
