package janus.socket;

public final class TimedSessionManager extends JanusEventHandler {
    /**
     * The timeout goes to SlowLinkEventFilter.
     */
    public TimedSessionManager(long timeoutMs) {
        super(new SlowLinkEventFilter(timeoutMs));
    }
}
