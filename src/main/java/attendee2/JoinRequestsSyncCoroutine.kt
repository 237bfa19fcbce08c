/*
 * Hands replaceItem the event and a copy taking its attendeeName and avatar, keeping other fields.
 */
package attendee2

import attendee.AttendeeJoinRequest
import attendee.replaceItem

internal fun JoinRequestsManager.replaceJoinRequest(item: AttendeeJoinRequest) {
    joinRequestsState.replaceItem(item) { oldItem -> oldItem.copy(attendeeName = item.attendeeName, avatar = item.avatar) }
}
