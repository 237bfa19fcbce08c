/*
 * Maps one meeting's JSON record onto a Kotlin object, with Gson matching each JSON key to the
 * string in the field annotation rather than to the property name. Every property is a var, so the
 * object can be changed after it is built. The data class gives value equality, copy and toString
 * over all fields.
 */
package app.text

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Two keys differ from their property names: userID fills userId and sessionID fills sessionId. A
 * property can be renamed without breaking decoding, but changing an annotation string changes the
 * JSON key. Dates, times and the time zone stay raw strings, and nothing here parses or checks
 * them.
 */
data class MeetingInfo(
    @field:JsonName("userID") var userId: String?,
    @field:JsonName("hostGUID") var hostGUID: String?,
    @field:JsonName("hostEmail") var hostEmail: String?,
    @field:JsonName("invitationID") var invitationID: String?,
    @field:JsonName("hostDisplayName") var hostDisplayName: String?,
    @field:JsonName("meetingCode") var meetingCode: String,
    @field:JsonName("sessionID") var sessionId: Int,
    @field:JsonName("title") var title: String?,
    @field:JsonName("startDate") var startDate: String?,
    @field:JsonName("startTime") var startTime: String?,
    @field:JsonName("endTime") var endTime: String?,
    @field:JsonName("timeZone") var timeZone: String?,
    @field:JsonName("attendeeInvited") var attendeeInvited: Int,
    @field:JsonName("meetingType") var meetingType: Int,
    @field:JsonName("meetingTypeDisplay") var meetingTypeDisplay: String?,
    @field:JsonName("meetingServerURI") var meetingServerURI: String?,
    @field:JsonName("requiresPassword") var requiresPassword: Boolean,
    @field:JsonName("appLogoURL") var appLogoURL: String?,
    @field:JsonName("poweredBy") var poweredBy: String?,
    @field:JsonName("sessionStatusID") var sessionStatusID: Int,
    @field:JsonName("maxUser") var maxUser: Int,
    @field:JsonName("maxDuration") var maxDuration: Int,
    @field:JsonName("exitUrl") var exitUrl: String?,
    @field:JsonName("hostLoginUrl") var hostLoginUrl: String?,
    @field:JsonName("attendeeLoginUrl") var attendeeLoginUrl: String?,
    @field:JsonName("supportURL") var supportURL: String?,
    @field:JsonName("resellerId") var resellerId: Int,
    @field:JsonName("locked") var locked: Boolean,
    @field:JsonName("allowJoinRequests") var allowJoinRequests: Boolean,
    @field:JsonName("meetingStarted") var meetingStarted: Boolean,
    @field:JsonName("launchApp") var launchApp: Boolean,
    @field:JsonName("useRedesign") var useRedesign: Boolean,
    @field:JsonName("sfuEnabled") var sfuEnabled: Boolean
)
