/*
 * Implements MeetingApiRepository with an empty body; conferenceStateMapper is not stored, so it
 * is reachable only during construction.
 */
package app.data.repository

import app.chat.emoji.ConferenceStateMapper
import domain.MeetingApiRepository
import net.evvotec.anymeeting.data.datasource.rest.FirebirdHostApi

class FirebirdHostRepositoryImpl(
    private val firebirdHostApi: FirebirdHostApi,
    conferenceStateMapper: ConferenceStateMapper
) : MeetingApiRepository {

}
