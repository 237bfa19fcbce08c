/*
 * Participant listener that exposes the current ParticipantItem as a flow, can be reset, and
 * attaches to a PeerSession.
 */
package screenshare;

import app.call.participants.ParticipantListener;

import participants.ParticipantItem;

import rtc.PeerSession;

public interface CallStateHandler extends ParticipantListener {
    kotlinx.coroutines.flow.Flow<ParticipantItem> getCurrent();

    void reset();

    void attach(PeerSession session);
}
