package janus.socket

import app.call.media.LockHostInfo

/**
 * Tracks stream state.
 *
 * If join requests are allowed, connection flag is updated; otherwise a meeting event is sent.
 */
class StreamStateObserver(
    private val connection: SocketConnectionImpl,
) {
    suspend operator fun invoke(streamState: LockHostInfo) {
        // Only a true flag sets connectedFlag; it is never reset to false here.
        if (streamState.allowJoinRequests)
            connection.connectedFlag.value = true
        else
            connection.notifyMeetingEvent(2)
    }
}
