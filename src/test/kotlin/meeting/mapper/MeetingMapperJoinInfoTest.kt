/*
 * Feeds MeetingMapper.toJoinParams MeetingInfo values that differ only in the locked flag, the
 * started flag and the session status, and checks the status, server URL and flags in the join
 * info it returns.
 */
package meeting.mapper

import app.janus.model.MeetingInfo
import app.meeting2.MeetingStatus
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Join by code: the server's meeting info becomes the join info the join flow checks (part 10). */
class MeetingMapperJoinInfoTest {

    /**
     * Every other field is fixed; requiresPassword and sfuEnabled are true, so both flags should
     * show in the join info.
     */
    private fun info(locked: Boolean, started: Boolean, sessionStatus: Int) = MeetingInfo(
        userId = null, hostGUID = null, hostEmail = null, invitationID = null,
        hostDisplayName = "Host", meetingCode = "123456789", sessionId = 7, title = "Weekly",
        startDate = null, startTime = null, endTime = null, timeZone = null, attendeeInvited = 0,
        meetingType = 1, meetingTypeDisplay = null, meetingServerURI = "node.localhost",
        requiresPassword = true, appLogoURL = null, poweredBy = null, sessionStatusID = sessionStatus,
        maxUser = 10, maxDuration = 60, exitUrl = null, hostLoginUrl = null,
        attendeeLoginUrl = "http://localhost/123456789", supportURL = null, resellerId = 0,
        locked = locked, allowJoinRequests = true, meetingStarted = started, launchApp = false,
        useRedesign = false, sfuEnabled = true
    )

    @Test
    fun joinInfoCarriesStatusAndServerAddress() {
        val mapper = MeetingMapper(Gson())

        val locked = mapper.toJoinParams(info(locked = true, started = true, sessionStatus = 2))
        assertEquals(MeetingStatus.LOCKED, locked.status)
        // The bare host name in meetingServerURI gains an https scheme.
        assertEquals("https://node.localhost", locked.meetingServerUrl)
        assertTrue(locked.requiresPassword && locked.isSfuMeeting)

        // Same status 2 and started, but unlocked, gives COMPLETED, so locked wins over the
        // status; not started with status 1 gives INITIAL.
        assertEquals(MeetingStatus.COMPLETED, mapper.toJoinParams(info(false, true, 2)).status)
        assertEquals(MeetingStatus.INITIAL, mapper.toJoinParams(info(false, false, 1)).status)
    }
}
