/*
 * Moves an updated join request to the end of the state, then has the manager reset join requests.
 */
package attendee2

import attendee.AttendeeJoinRequest
import kotlinx.coroutines.flow.update

class JoinRequestsStateUpdater(
    private val manager: JoinRequestsManager
) {

    suspend operator fun invoke(
        update: AttendeeJoinRequest
    ) {

        manager.joinRequestsState.update {
            it.moveToEnd(update)
        }

        manager.resetJoinRequests()

    }

}
