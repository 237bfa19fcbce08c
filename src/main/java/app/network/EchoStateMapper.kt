/*
 * Returns the new title of a MeetingTitle event; throws for null or any other type.
 */
package app.network

import janus.event.MeetingTitle

internal object EchoStateMapper {

    operator fun invoke(event: Any?): Any {
        val payload = event as MeetingTitle
        return payload.newMeetingTitle
    }
}
