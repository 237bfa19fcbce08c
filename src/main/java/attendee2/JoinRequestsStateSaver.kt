/*
 * Drops a handled join request from the join requests state by removing that item.
 */
package attendee2

import attendee.AttendeeJoinRequest
import attendee.removeItem

class JoinRequestsStateSaver(
    private val manager: JoinRequestsManager
) {

    suspend operator fun invoke(
        update: AttendeeJoinRequest
    ) {

        manager.joinRequestsState.removeItem(update)

    }

}
