/*
 * Four pause causes: user action, app or screen visibility, low bandwidth.
 */
package net.evvotec.anymeeting.janus.data.model.peer;

public enum PauseReason {
    USER,
    APP_VISIBILITY,
    SCREEN_VISIBILITY,
    LOW_BANDWIDTH
}
