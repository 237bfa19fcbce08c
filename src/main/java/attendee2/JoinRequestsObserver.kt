/*
 * Syncs join requests with the meeting's lock state: an unlocked meeting clears them, while a
 * locked one replaces them with its join requests, or with an empty set when that list is null.
 */
package attendee2

import attendee.ImmutableSet
import janus.model.meeting.MeetingLocked
import kotlinx.coroutines.flow.update

class JoinRequestsObserver(
    private val manager: JoinRequestsManager
) {

    suspend operator fun invoke(
        meeting: MeetingLocked
    ) {

        if (!meeting.meetingLocked) {
            manager.joinRequestsState.update {
                ImmutableSet()
            }
        } else {
            manager.joinRequestsState.update {
                ImmutableSet(
                    meeting.joinRequests
                        ?: setOf()
                )
            }
        }

    }

}
