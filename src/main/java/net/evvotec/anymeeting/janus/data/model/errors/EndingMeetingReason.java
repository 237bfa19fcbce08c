/*
 * Two meeting-ending reasons: single user and host inactive; carries no data.
 */
package net.evvotec.anymeeting.janus.data.model.errors;

public enum EndingMeetingReason {
    SINGLE_USER,
    HOST_INACTIVE
}
