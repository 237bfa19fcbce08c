/*
 * Implements MeetingRepository on top of two REST clients: FirebirdApi for lookups and plain
 * attendee login, and FirebirdAuthenticatedApi for host and signed-in calls. Most methods switch
 * to the injected dispatcher, take the response payload and hand it to MeetingMapper for
 * conversion. HTTP failures are turned into domain exceptions through the mapper, except where
 * chosen status codes become null or false results. createMeeting reads the server's error body
 * itself to choose a MeetingErrorType. No state is kept between calls.
 */
package app.meeting.repository

import app.meeting.state.MeetingRepository
import app.meeting2.AttendantConnectionInfo
import app.meeting2.MeetingJoinInfo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import meeting.errors.AttendantException
import meeting.errors.MeetingError
import meeting.errors.MeetingError.MeetingErrorType
import meeting.errors.MeetingHostException
import meeting.mapper.MeetingMapper
import net.evvotec.anymeeting.meeting.data.datasource.rest.FirebirdApi
import net.evvotec.anymeeting.meeting.data.datasource.rest.FirebirdAuthenticatedApi
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import java.net.HttpURLConnection

class MeetingApiRepository(
    private val firebirdApi: FirebirdApi,
    private val firebirdHostApi: FirebirdAuthenticatedApi,
    private val mapper: MeetingMapper,
    private val dispatcher: CoroutineDispatcher
) : MeetingRepository {
    /**
     * Runs on the caller's context. It loads the meeting through the authenticated client, then
     * passes that meeting's sessionId and 3 to endMeeting. Any exception, including a null payload
     * hitting !!, is printed and swallowed, so callers never see a failure.
     */
    override suspend fun joinMeeting(meetingCode: String) {
        try {
            val meetingInfo = firebirdHostApi.getMeetingInfo(meetingCode).data!!
            firebirdHostApi.endMeeting(meetingCode, meetingInfo.sessionId, 3)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends meetingCode in both of the first two arguments, followed by the passcode. It runs on
     * the caller's context, and exceptions propagate without going through the mapper.
     */
    override suspend fun joinWithPasscode(meetingCode: String, passcode: String) {
        firebirdHostApi.setMeetingTitle(
            meetingCode,
            meetingCode,
            passcode
        )
    }

    override suspend fun getSavedName(): String? = withContext(dispatcher) {
        try {
            val meetingInfo = firebirdHostApi.getActiveMeeting().data!!
            meetingInfo.meetingCode
        } catch (e: HttpException) {
            // A 404 means there is no active meeting, so null is returned instead of an error.
            // Every other HTTP code is mapped as a start error. Non-HTTP exceptions, such as a
            // null payload, propagate unchanged.
            if (e.code() == HttpURLConnection.HTTP_NOT_FOUND) return@withContext null
            throw mapper.mapStartError(e)
        }
    }

    override suspend fun getMeetingInfoByCode(meetingCode: String): MeetingJoinInfo =
        withContext(dispatcher) {
            try {
                // Uses the unauthenticated client, so a lookup by code does not need a signed-in
                // user.
                val meetingInfo = firebirdApi.getMeetingInfo(meetingCode).data!!
                mapper.toJoinParams(meetingInfo)
            } catch (e: HttpException) {
                throw mapper.mapMeetingError(e)
            }
        }

    override suspend fun getMeetingInfoByShortcutUrl(shortcutUrl: String): MeetingJoinInfo =
        withContext(dispatcher) {
            try {
                // This call's result goes straight to the mapper, with no data wrapper to unwrap.
                val meetingInfo = firebirdApi.getMeetingInfoByShortcutUrl(
                    shortcutUrl
                )
                mapper.toJoinParams(meetingInfo)
            } catch (e: HttpException) {
                throw mapper.mapMeetingError(e)
            }
        }

    override suspend fun isMeetingValid(meetingCode: String): Boolean = withContext(dispatcher) {
        try {
            return@withContext firebirdHostApi.getIsHost(meetingCode).data!!.isHost
        } catch (e: HttpException) {
            // Both 401 and 404 are read as "not valid" and return false. Only other HTTP codes
            // raise a mapped meeting error.
            when (e.code()) {
                HttpURLConnection.HTTP_UNAUTHORIZED -> return@withContext false
                HttpURLConnection.HTTP_NOT_FOUND -> return@withContext false
                else -> throw mapper.mapMeetingError(e)
            }
        }
    }

    override suspend fun getLastMeetingId(): String = withContext(dispatcher) {
        try {
            // Returns the payload string from the quick-start call.
            firebirdHostApi.meetingQuickStart().data!!
        } catch (e: HttpException) {
            throw mapper.mapStartError(e)
        }
    }

    override suspend fun isPasscodeRequired(meetingCode: String): Boolean =
        withContext(dispatcher) {
            try {
                // This issues a real start request, so the check itself changes server state. A
                // successful start yields true. A host error of type ALREADY_STARTED yields false.
                // Any other mapped error is thrown.
                firebirdHostApi.meetingStart(meetingCode)
                true
            } catch (e: HttpException) {
                val startError = mapper.mapStartError(e)
                if ((startError as? MeetingHostException)?.meetingError?.type == MeetingErrorType.ALREADY_STARTED) {
                    false
                } else {
                    throw startError
                }
            }
        }

    override suspend fun createMeeting(
        email: String,
        password: String,
        displayName: String,
        isHost: Boolean,
        isAuthenticated: Boolean,
        secretPassword: String,
        isUserPassword: Boolean
    ): AttendantConnectionInfo = withContext(dispatcher) {
        try {
            // The secret goes into exactly one slot. With isUserPassword true, methodName is null
            // and methodPassword holds the secret. With it false, methodName holds the secret and
            // methodPassword is null.
            val methodName = if (isUserPassword) null else secretPassword
            val methodPassword = if (isUserPassword) secretPassword else null
            // isHost is checked before isAuthenticated. hostLogin receives neither method value.
            val attendantInfo = when {
                isHost -> {
                    firebirdHostApi.hostLogin(email, password, displayName)
                }
                isAuthenticated -> {
                    firebirdHostApi.login(
                        email,
                        password,
                        displayName,
                        methodName,
                        methodPassword
                    )
                }
                else -> {
                    firebirdApi.login(
                        email,
                        password,
                        displayName,
                        methodName,
                        methodPassword
                    )
                }
            }
            mapper.toMeetingInfo(attendantInfo)
        } catch (e: HttpException) {
            // With no response attached, the original HttpException is rethrown.
            val response = e.response() ?: throw e
            val errorBody = response.errorBody()?.string()
            val errorJson = if (errorBody != null) {
                try {
                    JSONObject(errorBody)
                } catch (jsonException: JSONException) {
                    jsonException.printStackTrace()
                    null
                }
            } else {
                null
            }
            // The server's "message" field selects the error type
            val errorMessage = errorJson?.optString("message").toString()
            val errorType = when (errorMessage) {
                "email is invalid" -> {
                    MeetingErrorType.EMAIL_INVALID
                }
                "bad event password" -> {
                    MeetingErrorType.SECURED_MEETING_PASSWORD_INVALID
                }
                "already logged in" -> {
                    MeetingErrorType.EMAIL_LOGGED_IN
                }
                else -> {
                    MeetingErrorType.SERVER_ERROR
                }
            }
            // The raw response is attached so callers can inspect the status and headers.
            throw AttendantException(MeetingError(errorType), response)
        }
    }
}
