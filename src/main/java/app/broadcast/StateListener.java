/*
 * Callback that BroadcastObserver.notifyListeners invokes, with no arguments, on each change.
 */
package app.broadcast;

public interface StateListener<StateT> {
    void onStateChanged();
}
