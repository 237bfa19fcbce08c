/*
 * Receives participant events with a coroutine scope, and the updated participant list on each
 * change.
 */
package app.call.participants;

import kotlinx.coroutines.CoroutineScope;

import java.util.List;

public interface ParticipantListener {
    void onParticipantEvent(CoroutineScope scope);

    void onParticipantsChanged(List<? extends ParticipantListener> participants);
}
