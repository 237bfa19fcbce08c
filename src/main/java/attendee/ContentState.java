/*
 * Lists four states content can be in: initiating, running, paused or stopped.
 */
package attendee;

public enum ContentState {
    INITIATING,
    RUNNING,
    PAUSED,
    STOPPED
}
