package shortcuts

import config.server.ServerConfig
import net.evvotec.anymeeting.common.ui.MeetingIntentParser

/**
 * Builds the links the launcher shortcuts open; MainActivity hands them to MeetingIntentParser, so
 * each uses the one-segment path that parser routes (join, schedule, start).
 */
class ShortcutLinkProvider {

    val scheduleMeeting: String
        get() = link(MeetingIntentParser.NAVIGATION_MEETING_SCHEDULE)

    val startNewMeeting: String
        get() = link(MeetingIntentParser.NAVIGATION_MEETING_START)

    fun joinMeeting(code: String?): String {
        val join = link(MeetingIntentParser.NAVIGATION_MEETING_JOIN)
        return if (code.isNullOrEmpty()) join else "$join?meeting_code=$code"
    }

    private fun link(path: String) = "${ServerConfig.baseUrl}/$path"
}
