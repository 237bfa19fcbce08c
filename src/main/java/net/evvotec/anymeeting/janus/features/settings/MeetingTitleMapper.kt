/*
 * Returns the event's title string directly, with no conversion.
 */
package net.evvotec.anymeeting.janus.features.settings

import events.MeetingTitleEvent

fun meetingTitleOf(event: MeetingTitleEvent): String {
    return event.title
}
