/*
 * From Kotlin, getCallRatingData() reads as the property callRatingData with a platform type, so
 * the compiler forces no null check on it.
 */
package app.analytics.meeting;

import analytics.CallRatingData;

import app.call.participants.ParticipantListener;

/**
 * The meeting's stats manager as the meeting repository sees it: a meeting manager that also
 * gives the call-rating data of the meeting (null until a meeting has started).
 */
public interface CallRatingProvider extends ParticipantListener {
    CallRatingData getCallRatingData();
}
