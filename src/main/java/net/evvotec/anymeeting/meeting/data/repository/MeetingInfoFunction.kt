/*
 * Combines meeting join info with optional phone details, a link and a subject override into one
 * updated MeetingJoinInfo. It returns null when no join info is given, whatever the other
 * arguments are.
 */
package net.evvotec.anymeeting.meeting.data.repository

import config.ServerConfig
import datasource.ConferenceStateSource
import net.evvotec.anymeeting.janus.data.model.settings.PhoneInfo
import net.evvotec.anymeeting.meeting.domain.model.conference.MeetingJoinInfo

class MeetingInfoFunction(private val receiver: ConferenceStateSource) :
    suspend (MeetingJoinInfo?, PhoneInfo?, String?, String?) -> MeetingJoinInfo? {

    override suspend operator fun invoke(
        joinInfo: MeetingJoinInfo?,
        phoneInfo: PhoneInfo?,
        url: String?,
        subjectOverride: String?,
    ): MeetingJoinInfo? {
        if (joinInfo != null) {
            // With null phone info, all four dial-in values are null and are passed to copyWith as
            // such.
            val dialInNumber = phoneInfo?.dialInNumber()
            val dialInCountry = phoneInfo?.dialInCountry()
            val dialInLabel = phoneInfo?.dialInLabel()
            val accessCode = phoneInfo?.accessCode()
            // Without a given url, the link is built from the base url and the meeting id
            var meetingUrl = url ?: "${ServerConfig.baseUrl}/${joinInfo.meetingId()}"
           // A non-null override replaces the meeting's own subject.
           val subject =  subjectOverride ?: joinInfo.subject()
           return MeetingJoinInfo.copyWith(joinInfo, meetingUrl, subject, dialInNumber, dialInCountry, dialInLabel, accessCode)
        }
        return null
    }



}
