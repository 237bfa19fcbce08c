/*
 * Maps two node Attendants, a fully described host and a bare phone caller, through
 * ParticipantMapper.mapParticipants with emails hidden. It also maps a single AttendeeNotification
 * through mapCallInfo with emails shown. The checks pin which source field feeds each output
 * field, and which defaults a caller with almost no data ends up with.
 */
package app.chat.emoji

import app.meeting.notification.NotificationEventType
import app.model.attendee.AttendeeType
import app.text2.PlainText
import attendee.Attendant
import attendee.AttendantConnectivity
import attendee.AttendeeNotification
import janus.model.meeting.DevicePermissions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The participants panel's live list starts from the node's attendants: the mapper turns them into
 * the list's attendees (role, name, avatar, mute and connection state, private chat), hides a phone
 * caller's number when emails are not shown, and turns the node's attendee notifications into
 * joined/left notices.
 */
class ParticipantMapperTest {

    private val mapper = ParticipantMapper()

    @Test
    fun mapsTheNodesAttendantsToTheAttendeeList() {
        val host = Attendant(
            attendantId = "7",
            attendantLoginId = "login-7",
            email = "host@example.org",
            attendeeType = "host",
            screenName = "Host",
            imageURL = "https://example.org/avatar.png",
            isSelfMuted = false,
            isVideoMuted = false,
            supportsMeetingPrivateChat = true,
            devicePermissions = DevicePermissions(),
            connectivity = AttendantConnectivity(pstnState = "connected")
        )
        // Only the id, a number-like email and screen name, the phone flag and an empty
        // connectivity are set; everything else takes the Attendant defaults.
        val caller = Attendant(
            attendantId = "8",
            email = "+15550100",
            screenName = "+15550100",
            isPhoneUser = true,
            devicePermissions = DevicePermissions(),
            connectivity = AttendantConnectivity()
        )

        // The destructuring relies on the mapper keeping input order: the host comes first and the
        // caller second.
        val (mappedHost, mappedCaller) = mapper.mapParticipants(listOf(host, caller), emailVisible = false).toList()

        assertEquals("7", mappedHost.attendantId)
        assertEquals("login-7", mappedHost.attendantLoginId)
        assertEquals("Host", mappedHost.displayName)
        assertEquals("https://example.org/avatar.png", mappedHost.avatarUrl)
        assertEquals(AttendeeType.HOST, mappedHost.attendeeType)
        assertFalse(mappedHost.isAudioMuted)
        // The host counts as connected through its pstnState of connected; the caller's empty
        // connectivity maps to not connected below.
        assertTrue(mappedHost.isConnected)
        assertTrue(mappedHost.supportsPrivateChat)

        assertEquals(AttendeeType.ATTENDEE, mappedCaller.attendeeType)
        // With emailVisible false, the caller's number-like screen name is blanked to an empty
        // display name, yet isNamedPhoneUser stays true.
        assertEquals("", mappedCaller.displayName)
        assertTrue(mappedCaller.isNamedPhoneUser)
        // The caller sets no mute flag of its own and still maps to audio-muted.
        assertTrue(mappedCaller.isAudioMuted)
        assertFalse(mappedCaller.isConnected)

        // The result is forced non-null, so a null from mapCallInfo fails here; the notice's name
        // comes back wrapped as PlainText.
        val joined = mapper.mapCallInfo(AttendeeNotification(2, "Guest", "guest@example.org", false), emailVisible = true)!!
        assertEquals(NotificationEventType.JOINED, joined.type)
        assertEquals("Guest", (joined.name as PlainText).string)
    }
}
