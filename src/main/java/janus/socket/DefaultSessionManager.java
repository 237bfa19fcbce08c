/*
 * A FilteredEventPredicate fixed to a new EventCodeFilter, adding nothing else.
 */
package janus.socket;

public final class DefaultSessionManager extends FilteredEventPredicate {
    public DefaultSessionManager() {
        super(new EventCodeFilter());
    }
}
