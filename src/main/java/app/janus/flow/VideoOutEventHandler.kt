/*
 * Posts a MeetingStateMessage carrying the given active flag and a fixed index to the manager's
 * media repository.
 */
package app.janus.flow

import app.annotation.messages.MeetingStateMessage

internal class VideoOutEventHandler(
    private val manager: VideoOutManager2,
) {
    suspend operator fun invoke(isActive: Boolean) {
        manager.mediaRepository.post(
            MeetingStateMessage(
                active = isActive,
                index = 13
            )
        )
    }

}
