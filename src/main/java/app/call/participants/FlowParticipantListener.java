/*
 * Participant listener that also exposes the peer connections as a coroutine Flow of collections.
 */
package app.call.participants;

import app.janus.peer.PeerConnectionBase;

import java.util.Collection;

import kotlinx.coroutines.flow.Flow;

public interface FlowParticipantListener extends ParticipantListener {
    Flow<Collection<PeerConnectionBase>> observeParticipants();
}
