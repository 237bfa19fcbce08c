/*
 * A FilteredEventPredicate built on a SlowLinkEventFilter that receives the caller's timeoutMs.
 */
package janus.socket;

public final class TimedSessionManager extends FilteredEventPredicate {
    public TimedSessionManager(long timeoutMs) {
        super(new SlowLinkEventFilter(timeoutMs));
    }
}
