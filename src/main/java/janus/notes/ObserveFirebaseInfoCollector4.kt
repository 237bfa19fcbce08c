package janus.notes

import firebase.FirebaseInfo
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * Save the firebase information from the node.
 */
class ObserveFirebaseInfoCollector4(private val manager: NotesManager) {
    suspend operator fun invoke(params: Map<String, JsonElement>) {
        // Copied so the incoming map is not modified.
        val map = params.toMutableMap()
        // store the current meeting code and attendant id.
        manager.nodeConnection.sessionInfo.value?.let {
            map["meetingCode"] = JsonPrimitive(it.meetingCode)
            map["attendantId"] =
                JsonPrimitive(it.attendantLoginInfo.attendantId)
        }
        manager.firebaseInfo.value = FirebaseInfo(map)
    }
}
