/*
 * Turns a received JSON map into the manager's current notes info, adding meeting identifiers when
 * meeting info is present.
 */
package net.evvotec.anymeeting.janus.features.notes

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import notes.NotesInfo

class ObserveFirebaseInfoSettings(
    private val notesManager: NotesManager
) {

    suspend operator fun invoke(map: Map<String, JsonElement>) {
        val state = notesManager.notesState
        // Copied so the identifier keys can be added without changing the caller's map; any
        // existing keys with those names are overwritten.
        val nextData = map.toMutableMap()

        // Adds the current meeting identifiers to the received data
        notesManager.viewModel.meetingInfo.value?.let {
            nextData["meetingCode"] = JsonPrimitive(it.code)
            nextData["attendantId"] = JsonPrimitive(it.attendant.id)
        }

        state.value = NotesInfo(nextData)
    }
}
