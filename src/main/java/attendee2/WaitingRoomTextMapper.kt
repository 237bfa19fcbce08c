/*
 * Function object mapping a JoinMessage to its nullable message text.
 */
package attendee2

import janus.event.JoinMessage

internal object WaitingRoomTextMapper : (JoinMessage) -> String? {
    override fun invoke(joinMessage: JoinMessage) = joinMessage.message
}
