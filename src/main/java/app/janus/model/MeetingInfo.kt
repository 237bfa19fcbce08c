/*
 * Carries the details of one meeting and its host as Gson reads them from JSON, from schedule
 * strings and limits to server URLs and feature flags.
 */
package app.janus.model

import com.google.gson.annotations.SerializedName as JsonField

/**
 * Annotations pin each JSON key, so property names can differ from them: userId reads userID and
 * sessionId reads sessionID, while hostGUID and supportURL keep the key's casing. Start date,
 * start and end times and time zone arrive as separate strings that nothing here parses or
 * combines. Counts and codes such as maxUser, maxDuration, meetingType and sessionStatusID stay
 * raw integers, with no units or meanings attached in this class.
 */
data class MeetingInfo(
    @field:JsonField("userID") val userId: String?,
    @field:JsonField("hostGUID") val hostGUID: String?,
    @field:JsonField("hostEmail") val hostEmail: String?,
    @field:JsonField("invitationID") val invitationID: String?,
    @field:JsonField("hostDisplayName") val hostDisplayName: String?,
    @field:JsonField("meetingCode") val meetingCode: String,
    @field:JsonField("sessionID") val sessionId: Int,
    @field:JsonField("title") val title: String?,
    @field:JsonField("startDate") val startDate: String?,
    @field:JsonField("startTime") val startTime: String?,
    @field:JsonField("endTime") val endTime: String?,
    @field:JsonField("timeZone") val timeZone: String?,
    @field:JsonField("attendeeInvited") val attendeeInvited: Int,
    @field:JsonField("meetingType") val meetingType: Int,
    @field:JsonField("meetingTypeDisplay") val meetingTypeDisplay: String?,
    @field:JsonField("meetingServerURI") val meetingServerURI: String?,
    @field:JsonField("requiresPassword") val requiresPassword: Boolean,
    @field:JsonField("appLogoURL") val appLogoURL: String?,
    @field:JsonField("poweredBy") val poweredBy: String?,
    @field:JsonField("sessionStatusID") val sessionStatusID: Int,
    @field:JsonField("maxUser") val maxUser: Int,
    @field:JsonField("maxDuration") val maxDuration: Int,
    @field:JsonField("exitUrl") val exitUrl: String?,
    @field:JsonField("hostLoginUrl") val hostLoginUrl: String?,
    @field:JsonField("attendeeLoginUrl") val attendeeLoginUrl: String?,
    @field:JsonField("supportURL") val supportURL: String?,
    @field:JsonField("resellerId") val resellerId: Int,
    @field:JsonField("locked") val locked: Boolean,
    @field:JsonField("allowJoinRequests") val allowJoinRequests: Boolean,
    @field:JsonField("meetingStarted") val meetingStarted: Boolean,
    @field:JsonField("launchApp") val launchApp: Boolean,
    @field:JsonField("useRedesign") val useRedesign: Boolean,
    @field:JsonField("sfuEnabled") val sfuEnabled: Boolean,
)
