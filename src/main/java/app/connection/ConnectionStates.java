/*
 * Supplies a fixed, ordered set of three conference states: connecting, connected and error.
 */
package app.connection;

import app.meeting2.ConferenceState;

public final class ConnectionStates {

    private static final ConferenceState[] STATES = new ConferenceState[]{
            ConferenceState.CONNECTING,
            ConferenceState.CONNECTED,
            ConferenceState.ERROR
    };

    /**
     * Every call returns the same array instance, not a copy.
     */
    public static ConferenceState[] getStates() {
        return STATES;
    }
}
