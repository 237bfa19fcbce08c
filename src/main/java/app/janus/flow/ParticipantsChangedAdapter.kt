/*
 * Forwards each attendee collection it receives to the active talker manager's onAttendeesChanged.
 */
package app.janus.flow

import app.video.pager.ActiveTalkerVideoManager

class ParticipantsChangedAdapter(private val receiver: ActiveTalkerVideoManager) {
    suspend operator fun invoke(collection: Collection<*>) {
        receiver.onAttendeesChanged(collection)
    }
}
