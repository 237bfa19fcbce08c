/*
 * Keeps the meeting's notes-recipient choice and the notes' firebase info in step with a socket
 * connection. setMediaManagers must run before observeEvents, because observeEvents reads
 * sessionStarted, which only setMediaManagers assigns. Recipient changes come in two ways: from
 * the media flow's payload and from "notes-recipients-updated" events, and both land in
 * stateMutable. Outgoing changes go through applyState as a request that is retried on the
 * connection's error events. Firebase info arrives through "firebase-info" events and is published
 * in recipients, with session details added.
 */
package janus.notes

import app.util.launchIn
import app.util.retryOn
import app.util.emitToTransformed
import janus.notes.recipients.SetNotesRecipientsRequest
import janus.socket.NamedEventFilter
import janus.socket.SocketConnection
import firebase.FirebaseInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import app.annotation.messages.MeetingStateMessage
import janus.event.NodeEventInitialPayload
import notes.NotesRecipientUpdate
import kotlinx.coroutines.flow.launchIn
import media.MediaManager
import app.call.participants.ParticipantListener
import notes.NotesRecipient

class NotesManager(private val repository: SocketConnection) : AnalyticsTracker {

    /**
     * Holds null until the first "firebase-info" event arrives; each later event replaces it.
     */
    val recipients = MutableStateFlow<FirebaseInfo?>(null)

    /**
     * Starts at ALL and is written by the media-flow transform, by recipient-update events and by
     * nothing else here.
     */
    val stateMutable = MutableStateFlow(NotesRecipient.ALL)

    override val recipientsFlow: Flow<FirebaseInfo?> = recipients

    override val stateFlow: Flow<NotesRecipient> = stateMutable

    /**
     * Reading it before setMediaManagers has run throws, since it is lateinit.
     */
    private lateinit var sessionStarted: Flow<Boolean>

    override fun observeEvents(scope: CoroutineScope) {
        // Each media payload is mapped by mediaStateTransform into stateMutable, so a payload
        // without recipients resets the choice to ALL.
        repository.mediaFlow.emitToTransformed(stateMutable, ::mediaStateTransform)
            .launchIn(scope)

        // Each time the session starts, the current recipient choice is re-sent so the server
        // matches local state, and the notes' information is asked for (firebase-info).
        FilteredBooleanFlow(sessionStarted).launchIn(scope) {
            applyState(stateMutable.value)
            repository.dispatchMessage(MeetingStateMessage(9))
        }

        repository.listenNodeEvent<Map<String, JsonElement>>(NamedEventFilter("firebase-info"))
            .launchIn(scope) {
                // The current meeting code and attendant id are stored with it.
                val session = repository.sessionFlow.value
                // With no session, the event map is stored as it is. Otherwise the two keys are
                // added, and because map plus overwrites, event keys named meetingCode or
                // attendantId are replaced by the session's values.
                recipients.value = FirebaseInfo(session?.let { s ->
                    it + mapOf("meetingCode" to JsonPrimitive(s.meetingCode), "attendantId" to JsonPrimitive(s.attendantLoginInfo.attendantId))
                } ?: it)
            }

        // Events whose notesRecipient is null are dropped here, so they never clear the current
        // choice.
        repository.listenNodeEvent<NotesRecipientUpdate>(NamedEventFilter("notes-recipients-updated"))
            .map { it.notesRecipient }
            .filterNotNull()
            .launchIn(scope) {
                stateMutable.value = it
            }
    }

    /** The payload's notes recipients, or ALL when it has none. */
    private fun mediaStateTransform(payload: NodeEventInitialPayload?): NotesRecipient =
        payload?.notesRecipients ?: NotesRecipient.ALL

    /**
     * The request expects no response; it is retried up to three times, keyed on error events, and
     * collect() suspends the caller until that flow finishes.
     */
    override suspend fun applyState(state: NotesRecipient) {
        repository.sendRequestWithoutResponse(SetNotesRecipientsRequest(state), false)
            .retryOn(repository.errorEvents, retries = 3)
            .collect()
    }

    override fun setMediaManagers(managers: List<ParticipantListener>) {
        // If the list has no MediaManager, firstOrNull gives null and the cast to the non-null
        // type throws.
        val mediaManager = managers.firstOrNull { it is MediaManager } as MediaManager
        sessionStarted = mediaManager.sessionStarted
    }
}
