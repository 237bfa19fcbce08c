/*
 * Capturer states, with PROGRESS between stopped and started; no behaviour.
 */
package net.evvotec.anymeeting.janus.data.model.peer;

public enum CapturerState {
    STOPPED,
    PROGRESS,
    STARTED
}
