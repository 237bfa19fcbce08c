package app.meeting;

import androidx.lifecycle.LiveData;

import kotlin.coroutines.Continuation;
import app.model.attendee.AttendeeJoinRequest;
import app.model.attendee.InvitedAttendee;
import kotlin.Unit;

import java.util.List;

/**
 * The host's attendee actions (mute, kick, join requests) and the current user's microphone.
 * Object-returning methods taking a Continuation are suspending calls; phone callers and join
 * requests are exposed as observable LiveData lists.
 */
public interface MeetingController {
    /**
     * Declines every pending join request; forbid also stops new requests.
     */
    Object declineAllRequests(boolean forbid, Continuation<? super Unit> continuation);

    Object acceptAll(Continuation<? super Unit> continuation);

    /**
     * Sends the message to the attendees waiting to join; completes with whether it was sent.
     */
    Object sendJoinMessage(String message, Continuation<? super Boolean> continuation);

    Object muteAttendee(String attendeeId, Continuation<? super Unit> continuation);

    Object acceptAttendee(String userId, String email, Continuation<? super Unit> continuation);

    Object kickAttendee(String attendeeId, Continuation<? super Unit> continuation);

    Object declineAttendee(String userId, String email, Continuation<? super Unit> continuation);

    LiveData<List<InvitedAttendee>> getPhoneCallers();

    LiveData<List<AttendeeJoinRequest>> getJoinRequests();

    boolean isHost();

    void setMicMuted(boolean muted);
}
