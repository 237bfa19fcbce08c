/*
 * Callback that reports an outcome either as a success flag or through a separate failure call.
 */
package app.meeting.state;

public interface ResultListener {
    void onResult(boolean success);
    void onFailure();
}
