/*
 * Declares suspend-style lookups, called from Java with a Continuation, that return a meeting's
 * attendee count and question count.
 */
package app.meeting.session;

import kotlin.coroutines.Continuation;

public interface CountRepository {
    Object fetchAttendeeCount(String fetchMeetingId, Continuation<? super Integer> continuation);

    Object fetchQuestionCount(String fetchMeetingId, Continuation<? super Integer> continuation);
}
