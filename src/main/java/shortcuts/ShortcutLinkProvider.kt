/*
 * Every link is the server base URL plus one parser path segment, and the base URL is read from
 * ServerConfig on each call. parse hands the intent to a new MeetingIntentParser.
 */
package shortcuts

import android.content.Intent
import config.server.ServerConfig
import net.evvotec.anymeeting.common.ui.MeetingIntentParser

/**
 * Builds the links the launcher shortcuts open and parses the intents MainActivity gets with
 * MeetingIntentParser; MainActivity hands the links to MeetingIntentParser, so
 * each uses the one-segment path that parser routes (join, schedule, start).
 */
class ShortcutLinkProvider {

    val scheduleMeeting: String
        get() = link(MeetingIntentParser.NAVIGATION_MEETING_SCHEDULE)

    val startNewMeeting: String
        get() = link(MeetingIntentParser.NAVIGATION_MEETING_START)

    fun joinMeeting(code: String?): String {
        val join = link(MeetingIntentParser.NAVIGATION_MEETING_JOIN)
        // A null or empty code gives the bare join link. Otherwise the code is appended as it is,
        // so code abc adds ?meeting_code=abc.
        return if (code.isNullOrEmpty()) join else "$join?meeting_code=$code"
    }

    fun parse(intent: Intent?) = MeetingIntentParser().parseIntent(intent)

    private fun link(path: String) = "${ServerConfig.baseUrl}/$path"
}
