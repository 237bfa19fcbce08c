package janus.socket;

public final class DefaultSessionManager extends JanusEventHandler {
    /**
     * Uses EventCodeFilter as its event filter.
     */
    public DefaultSessionManager() {
        super(new EventCodeFilter());
    }
}
