/*
 * Turns meeting server data and failed HTTP calls into the app's own models. toMeetingInfo and
 * toJoinParams copy server models into the meeting2 connection and join models, deriving a status
 * and two URLs on the way. mapMeetingError and mapStartError read the response of a retrofit
 * HttpException, pick a MeetingError kind from its body text or status code, and wrap it in a
 * MeetingException or MeetingHostException. When there is no response, they hand back the
 * HttpException itself.
 */
package meeting.mapper

import app.api.MeetingErrorResponse
import app.janus.model.AttendantInfo
import app.janus.model.MeetingInfo
import app.meeting2.AttendConnectionInfo
import app.meeting2.AttendantConnectionInfo
import app.meeting2.MeetingJoinInfo
import app.meeting2.MeetingStatus
import com.google.gson.Gson
import config.server.ServerConfig
import java.io.IOException
import meeting.errors.MeetingError
import meeting.errors.MeetingException
import meeting.errors.MeetingHostException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

class MeetingMapper(private val gson: Gson) {
    /**
     * Copies every attendant field one to one. The nested AttendConnectionInfo is always built, so
     * a missing source connection info gives one whose four addresses are all null, not a null
     * object.
     */
    fun toMeetingInfo(info: AttendantInfo) = AttendantConnectionInfo(
            meetingCode = info.meetingCode,
            attendantId = info.attendantId,
            attendantLoginId = info.attendantLoginId,
            isPresenter = info.isPresenter,
            attendantName = info.attendantName,
            attendantEmail = info.attendantEmail,
            attendantLocation = info.attendantLocation,
            attendantType = info.attendantType,
            token = info.token,
            isTrusted = info.isTrusted,
            isExternal = info.isExternal,
            attendConnectionInfo = AttendConnectionInfo(
                    webServerAddress = info.attendConnectionInfo?.webServerAddress,
                    mediaServerAddress = info.attendConnectionInfo?.mediaServerAddress,
                    screenSharingServerAddress = info.attendConnectionInfo?.screenSharingServerAddress,
                    webRTCGatewayServer = info.attendConnectionInfo?.webRTCGatewayServer
            )
    )

    /**
     * Matches the server's error message text to a MeetingError kind and wraps it, with the
     * response, in a MeetingException. IOException is declared because reading the error body can
     * fail.
     */
    @Throws(IOException::class)
    fun mapMeetingError(e: HttpException): Exception {
        e.response()?.let { response ->
            val errorJson: JSONObject? = response.errorBody()?.string()?.let {
                try {
                    JSONObject(it)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    null
                }
            }

            // Body text that is not JSON is logged and dropped. A null errorJson becomes the text
            // "null" here, which Gson parses to null, so an empty or unparsable body ends as
            // SERVER_ERROR.
            val jsonMessage: String = "$errorJson"

            val error: MeetingErrorResponse = gson.fromJson(jsonMessage, MeetingErrorResponse::class.java)
                    ?: return MeetingException(MeetingError(MeetingError.MeetingErrorType.SERVER_ERROR), response)
            return MeetingException(
                    when (error.message) {
                        "There is no active meeting for the given event key" -> {
                            MeetingError(MeetingError.MeetingErrorType.NOT_HOSTING, error.data?.name)
                        }
                        "There is no event associated with the given event key" -> {
                            MeetingError(MeetingError.MeetingErrorType.WRONG_MEETING_URL)
                        }
                        "The meeting associated with this meeting access code not found" -> {
                            MeetingError(MeetingError.MeetingErrorType.WRONG_MEETING_CODE)
                        }
                        else -> {
                            // Any other message listed in MeetingException.errorMessages counts as
                            // NOT_FOUND. Messages not in that list become SERVER_ERROR.
                            if (MeetingException.errorMessages.contains(error.message)) {
                                MeetingError(MeetingError.MeetingErrorType.NOT_FOUND)
                            } else {
                                MeetingError(MeetingError.MeetingErrorType.SERVER_ERROR)
                            }
                        }
                    },
                    response
            )
        }
        // With no response there is nothing to map, so the caller gets the original exception
        // back.
        return e
    }

    /**
     * Chooses a MeetingError kind for a failed start call, checking the status code first and then
     * the body text, and wraps it in a MeetingHostException.
     */
    fun mapStartError(e: HttpException): Exception {
        e.response()?.let { response ->
            val message = "${response.errorBody()?.string()}"
            return MeetingHostException(
                    when {
                        // Order matters. A 401 is NOT_AUTHORIZED and a 302 is ALREADY_STARTED,
                        // whatever the body says. The body text is compared only for other codes,
                        // and only an exact match counts.
                        response.code() == 401 -> {
                            MeetingError(MeetingError.MeetingErrorType.NOT_AUTHORIZED)
                        }
                        response.code() == 302 -> {
                            MeetingError(MeetingError.MeetingErrorType.ALREADY_STARTED)
                        }
                        message == "No active meeting found" -> {
                            MeetingError(MeetingError.MeetingErrorType.NOT_FOUND)
                        }
                        else -> {
                            MeetingError(MeetingError.MeetingErrorType.SERVER_ERROR)
                        }
                    },
                    response
            )
        }
        // As above, a missing response returns the original exception.
        return e
    }

    fun toJoinParams(info: MeetingInfo) = MeetingJoinInfo(
                    // Meeting state derived from lock flag, start flag and session status
                    status = when {
                        // Lock takes precedence, so a locked meeting is LOCKED even when started.
                        info.locked -> MeetingStatus.LOCKED
                        info.meetingStarted -> {
                            when {
                                // Session status 2, 3 and 4 map to COMPLETED, ARCHIVED and
                                // CANCELLED. Any other status on a started meeting is STARTED, and
                                // a meeting not started is INITIAL.
                                info.sessionStatusID == 2 -> MeetingStatus.COMPLETED
                                info.sessionStatusID == 3 -> MeetingStatus.ARCHIVED
                                info.sessionStatusID == 4 -> MeetingStatus.CANCELLED
                                else -> MeetingStatus.STARTED
                            }
                        }
                        else -> MeetingStatus.INITIAL
                    },
                    meetingServerUrl = info.meetingServerURI?.let { if (!it.contains("://")) "https://$it" else it },
                    attendeeLoginUrl = info.attendeeLoginUrl ?: "${ServerConfig.baseUrl}/${info.meetingCode}",
                    meetingCode = info.meetingCode,
                    hostDisplayName = info.hostDisplayName,
                    title = info.title,
                    // The meeting info holds no dial-in data; it comes with the meeting connection.
                    phoneNumberFree = null,
                    phoneNumberToll = null,
                    presenterPIN = null,
                    attendeePIN = null,
                    isSfuMeeting = info.sfuEnabled && info.meetingType != 3,
                    isLocked = info.locked,
                    allowJoinRequests = info.allowJoinRequests,
                    requiresPassword = info.requiresPassword
    )
}
