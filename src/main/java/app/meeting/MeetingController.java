package app.meeting;

import androidx.lifecycle.LiveData;

import kotlin.coroutines.Continuation;
import app.model.attendee.AttendeeJoinRequest;
import app.model.attendee.InvitedAttendee;
import kotlin.Unit;

import java.util.List;

/**
 * Meeting actions. Object-returning methods taking a Continuation are suspending calls;
 * participants and attendees are exposed as observable LiveData lists.
 */
public interface MeetingController {
    Object setAudioMuted(boolean muted, Continuation<? super Unit> continuation);

    Object endMeeting(Continuation<? super Unit> continuation);

    Object verifyPasscode(String passcode, Continuation<? super Boolean> continuation);

    /**
     * action is passed as given; the accepted values are not defined here.
     */
    Object raiseHand(String action, Continuation<? super Unit> continuation);

    Object addParticipant(String participantId, String name, Continuation<? super Unit> continuation);

    Object removeParticipant(String participantId, Continuation<? super Unit> continuation);

    Object updateParticipant(String participantId, String name, Continuation<? super Unit> continuation);

    LiveData<List<InvitedAttendee>> getParticipants();

    LiveData<List<AttendeeJoinRequest>> getAttendees();

    boolean isHost();

    void setHost(boolean host);
}
