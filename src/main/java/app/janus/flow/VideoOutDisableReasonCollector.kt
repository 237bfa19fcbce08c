/*
 * On a NO_VIDEO or DRIVING mode event, and only while a room id is set, this emits a typed mode
 * error to mediaState and then clears the room id.
 */
package app.janus.flow

import net.evvotec.anymeeting.janus.data.model.pager.VideoMode as ConnectionMode
import video.VideoOutManager
import errors.TypedModeException

class VideoOutDisableReasonCollector(private val manager: VideoOutManager) {

    suspend fun invoke(event: ConnectionMode) {
        if (event in arrayOf<ConnectionMode>(ConnectionMode.NO_VIDEO, ConnectionMode.DRIVING)) {
            if (manager.getRoomIdState().value != null) {
                manager.mediaState.emit(TypedModeException(1, event))
                manager.setRoomId(null)
            }
        }
    }
}
