/*
 * Checks that MeetingIntentParser maps an opened meeting link and the launcher shortcuts' links to
 * a navigation target with its arguments. openedLink builds the intent each link arrives in, and
 * ShortcutLinkProvider supplies the shortcut links, so the parser is checked against the same link
 * formats the app hands out.
 */
package net.evvotec.anymeeting.join

import android.app.Application
import collab.openedLink
import config.server.ServerConfig
import net.evvotec.anymeeting.common.ui.MeetingIntentParser
import net.evvotec.anymeeting.common.ui.NavigationTarget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import shortcuts.ShortcutLinkProvider

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MeetingLinkTest {

    private val parser = MeetingIntentParser()

    @Test
    fun meetingLinksAndShortcutsRouteToJoinWithTheirCode() {
        // A shared meeting link (on the meeting pages' host) opened from a browser or chat app reaches MainActivity.
        val link = openedLink("${ServerConfig.baseUrl}/987654321?name=Ann&email=ann@example.org&auto_join=true")
        // The meeting code comes from the link's path; name, email and auto_join come from its
        // query.
        val join = parser.parseIntent(link)!!
        assertEquals(NavigationTarget.JOIN, join.target)
        assertEquals("987654321", join.args.getString("meeting_code"))
        assertEquals("Ann", join.args.getString("name"))
        assertEquals("ann@example.org", join.args.getString("email"))
        assertTrue(join.args.getBoolean("auto_join"))

        // The launcher's "join last code" shortcut.
        val links = ShortcutLinkProvider()
        val shortcut = parser.parseIntent(openedLink(links.joinMeeting("123456789")))!!
        assertEquals(NavigationTarget.JOIN, shortcut.target)
        assertEquals("123456789", shortcut.args.getString("meeting_code"))
        // getBoolean also returns false for a missing key, so this holds whether the shortcut sets
        // auto_join false or leaves it out.
        assertFalse(shortcut.args.getBoolean("auto_join"))

        // The start and schedule shortcuts go home with their request.
        val start = parser.parseIntent(openedLink(links.startNewMeeting))!!
        // The start shortcut leads HOME with a start_meeting flag; the schedule shortcut carries
        // schedule_meeting the same way.
        assertEquals(NavigationTarget.HOME, start.target)
        assertTrue(start.args.getBoolean("start_meeting"))
        val schedule = parser.parseIntent(openedLink(links.scheduleMeeting))!!
        assertTrue(schedule.args.getBoolean("schedule_meeting"))
    }
}
