/*
 * Picks the speaker whose attendeeId equals the numeric label and sends that choice to the
 * pinned-attendee flow while active talker is active; otherwise it emits null to clear the pin.
 */
package app.janus.flow

import app.call.config.VideoConnectionInfo
import app.util.FlowKt

class ActiveTalkerSelector(private val manager: VideoInManager) {

    suspend fun invoke(label: String?, speakers: List<VideoConnectionInfo>): VideoConnectionInfo? {
        val targetId: Long? = label?.toLongOrNull()
        // A null or non-numeric label such as "abc" leaves targetId null, so selected is null.
        val selected = speakers.firstOrNull { targetId != null && it.attendeeId == targetId }
        if (speakers.isNotEmpty() && manager.getActiveTalkerVideoManager().isActive()) {
            FlowKt.emitNotNull(manager.getPinnedAttendee(), selected)
        } else {
            manager.getPinnedAttendee().emit(null)
        }
        return selected
    }
}
