/*
 * Four lifecycle states for content: initiating, running, paused and stopped; no behaviour
 * attached.
 */
package net.evvotec.anymeeting.janus.data.model.attendee;

public enum ContentState {
    INITIATING,
    RUNNING,
    PAUSED,
    STOPPED
}
