/*
 * Inside update, passes replace a predicate on email and a copy carrying the event's avatar.
 */
package attendee2

import attendee.AttendeeJoinAvatar
import kotlinx.coroutines.flow.update

internal fun JoinRequestsManager.replaceJoinRequestAvatar(item: AttendeeJoinAvatar) {
    joinRequestsState.update { oldState ->
        oldState.replace({ it.email == item.email }) { it.copy(avatar = item.avatar) }
    }
}
