package screenshare;

import feature.StateSource;

import participants.ParticipantItem;

import rtc.PeerSession;

/**
 * Holds the current participant and is bound to a peer session via attach.
 */
public interface CallStateHandler extends StateSource {
    kotlinx.coroutines.flow.Flow<ParticipantItem> getCurrent();

    void reset();

    void attach(PeerSession session);
}
