/*
 * Puts two REST clients, a plain one and an authenticated one, behind the repository interface,
 * and turns their responses into conference info, login results, meeting codes and flags through
 * the mapper. Most methods switch to the injected dispatcher with withContext; endMeeting,
 * joinBeforeHost and setMeetingTitle run in the caller's context. Some HTTP status codes become
 * null or false, and other HTTP failures are rethrown as errors built by mapError or
 * mapFetchError. login builds its own AttendantException from the error body instead. endMeeting
 * must fetch meeting info first, because the end call needs the event id from it.
 */
package net.evvotec.anymeeting.meeting.data.repository

import db.HostStatusResponse
import db.JoinBeforeHostRequest
import db.LoginResponse
import db.MeetingInfoResponse
import eb.MeetingMapper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import net.evvotec.anymeeting.meeting.data.datasource.rest.FirebirdApi
import net.evvotec.anymeeting.meeting.data.datasource.rest.FirebirdAuthenticatedApi
import net.evvotec.anymeeting.meeting.domain.exceptions.AttendantException
import net.evvotec.anymeeting.meeting.domain.exceptions.MeetingError
import net.evvotec.anymeeting.meeting.domain.exceptions.MeetingHostException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import vb.ConferenceInfo
import vb.LoginResult

class MeetingApiRepository(
    private val firebirdApi: FirebirdApi,
    private val firebirdHostApi: FirebirdAuthenticatedApi,
    private val mapper: MeetingMapper,
    private val dispatcher: CoroutineDispatcher,
) : zb.MeetingApiRepository {

    /**
     * Returns normally whether or not the meeting was ended, because every exception from either
     * call, including a failed cast, is caught and only printed.
     */
    override suspend fun endMeeting(meetingCode: String) {
        try {
            // The response's data is cast to MeetingInfoResponse, and its id is passed on as the
            // event id below.
            val info = firebirdHostApi.getMeetingInfo(
                meetingCode = meetingCode,
            ).data as MeetingInfoResponse
            firebirdHostApi.endMeeting(
                meetingCode = meetingCode,
                eventId = info.id,
                confirmation = 3,
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * HTTP errors other than 302 and 400 are rethrown as the mapper's error. Exceptions that are
     * not HttpException, such as a failed cast, reach the caller unchanged.
     */
    override suspend fun joinBeforeHost(meetingCode: String, password: String): ConferenceInfo? {
        return try {
            // Unlike the other calls, the whole response is cast here, not its data field.
            val info = firebirdHostApi.joinBeforeHost(
                meetingCode = meetingCode,
                request = JoinBeforeHostRequest(
                    password = password,
                ),
            ) as MeetingInfoResponse
            mapper.toConferenceInfo(infoResponse = info)
        } catch (e: HttpException) {
            // 302 and 400 yield no conference info instead of an error
            when (e.code()) {
                302, 400 -> null
                else -> {
                    throw mapper.mapError(exception = e)
                }
            }
        }
    }

    /**
     * No try/catch and no dispatcher switch, so any failure from the call reaches the caller as
     * is. The meeting code is sent as both the code and the event id.
     */
    override suspend fun setMeetingTitle(meetingCode: String, title: String) {
        firebirdHostApi.setMeetingTitle(
            meetingCode = meetingCode,
            eventId = meetingCode,
            options = title,
        )
    }

    override suspend fun getActiveMeetingCode(): String? = withContext(dispatcher) {
        try {
            val res = firebirdHostApi.getActiveMeeting().data as MeetingInfoResponse
            res.code
        } catch (e: HttpException) {
            when (e.code()) {
                // 404 is read as "no active meeting" and gives null instead of an error.
                404 -> null
                else -> {
                    throw mapper.mapError(exception = e)
                }
            }
        }
    }

    override suspend fun createNewMeetingCode(): String = withContext(dispatcher) {
        try {
            // The quick-start response carries the new meeting code as a string in its data field.
            firebirdHostApi.meetingQuickStart().data as String
        } catch (e: HttpException) {
            throw mapper.mapError(exception = e)
        }
    }

    /**
     * isHost is checked before useAuthenticatedApi, so a host always goes through hostLogin, which
     * takes the meeting code as event id and sends no nickname or guest. Non-hosts use the
     * authenticated client or the plain one depending on the flag.
     */
    override suspend fun login(
        meetingCode: String,
        email: String,
        password: String,
        isHost: Boolean,
        useAuthenticatedApi: Boolean,
        identifier: String,
        isGuest: Boolean,
    ): LoginResult = withContext(dispatcher) {
        try {
            // identifier fills exactly one of the two fields: with isGuest true and identifier
            // "x", guest is "x" and nickname is null; with isGuest false it is the reverse.
            val nickname = if (isGuest) null else identifier
            val guest = if (isGuest) identifier else null
            val loginResponse: LoginResponse = if (isHost) {
                firebirdHostApi.hostLogin(
                    eventId = meetingCode,
                    email = email,
                    password = password,
                )
            } else if (useAuthenticatedApi) {
                firebirdHostApi.login(
                    meetingCode = meetingCode,
                    nickname = nickname,
                    email = email,
                    password = password,
                    guest = guest,
                )
            } else {
                firebirdApi.login(
                    meetingCode = meetingCode,
                    nickname = nickname,
                    email = email,
                    password = password,
                    guest = guest,
                )
            }
            mapper.toLoginResult(loginResponse)
        } catch (e: HttpException) {
            // If the exception has no response, the original HttpException is rethrown unchanged.
            val response = e.response() ?: throw e
            // The error body's "message" field selects the meeting error type
            val messageType = response.errorBody()?.string()?.let {
                try {
                    val messageJson = JSONObject(it)
                    messageJson.optString("message")
                } catch (jsonException: JSONException) {
                    jsonException.printStackTrace()
                    null
                }
            }.toString()

            val meetingErrorType = when (messageType) {
                "bad event password" -> MeetingError.Type.SECURED_MEETING_PASSWORD_INVALID
                "email is invalid" -> MeetingError.Type.EMAIL_INVALID
                "already logged in" -> MeetingError.Type.EMAIL_LOGGED_IN
                else -> MeetingError.Type.SERVER_ERROR
            }
            // The raw HTTP response is stored in the exception next to the mapped error type.
            throw AttendantException(
                meetingError = MeetingError(type = meetingErrorType),
                response = response,
            )
        }
    }

    /**
     * Returns true when the start call succeeds and false when the mapped error is a
     * MeetingHostException of type ALREADY_STARTED. Any other mapped error is thrown, even if it
     * is not a MeetingHostException.
     */
    override suspend fun startNewMeeting(meetingCode: String): Boolean = withContext(dispatcher) {
        try {
            firebirdHostApi.meetingStart(meetingCode)
            true
        } catch (e: HttpException) {
            val error = mapper.mapError(exception = e)
            when ((error as? MeetingHostException)?.meetingError?.type) {
                MeetingError.Type.ALREADY_STARTED -> false
                else -> throw error
            }
        }
    }

    /**
     * Uses the plain client and takes data without a cast. HTTP failures go through mapFetchError
     * rather than mapError.
     */
    override suspend fun getMeetingInfoByCode(meetingCode: String): ConferenceInfo =
        withContext(dispatcher) {
            try {
                val infoResponse = firebirdApi.getMeetingInfo(meetingCode = meetingCode).data

                mapper.toConferenceInfo(infoResponse = infoResponse)
            } catch (e: HttpException) {
                throw mapper.mapFetchError(exception = e)
            }
        }

    /**
     * Looks up the meeting by shortcut URL with the plain client; the response itself is passed to
     * the mapper.
     */
    override suspend fun getMeetingInfoByShortcutUrl(shortcutUrl: String): ConferenceInfo =
        withContext(dispatcher) {
            try {
                val infoResponse = firebirdApi.getMeetingInfoByShortcutUrl(
                    shortcutUrl = shortcutUrl,
                )

                mapper.toConferenceInfo(infoResponse = infoResponse)
            } catch (e: HttpException) {
                throw mapper.mapFetchError(exception = e)
            }
        }

    override suspend fun getIsMeetingHost(meetingCode: String): Boolean =
        withContext(dispatcher) {
            try {
                val response = firebirdHostApi.getIsHost(meetingCode = meetingCode).data as HostStatusResponse

                response.isHost
            } catch (e: HttpException) {
                when (e.code()) {
                    // 401 and 404 are both read as "not the host", so a caller without access gets
                    // false instead of an exception.
                    401, 404 -> false
                    else -> {
                        throw mapper.mapFetchError(exception = e)
                    }
                }
            }
        }
}
