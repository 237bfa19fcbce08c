package janus.notes

import app.events.ClientEvent

/**
 * Sends a [ClientEvent] over the node connection for each emitted value.
 */
class ObserveFirebaseInfoCollector3(private val manager: NotesManager) {
    /**
     * The enabled value is ignored; every emission sends the same event.
     */
    suspend operator fun invoke(enabled: Boolean) {
        manager.nodeConnection.send(ClientEvent(9))
    }
}
