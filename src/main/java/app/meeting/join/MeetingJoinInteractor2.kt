/*
 * Joins a user to a meeting: it refuses while a meeting connection is still open, looks up the
 * meeting's join info by phone-style code or by shortcut url, starts the meeting first when the
 * joining email is the logged-in user's, and then creates the attendant connection. Any exception
 * on the loginMeeting or startOrJoinActive path becomes a MeetingJoinException whose state is
 * posted once to joinErrors, and those methods return null rather than throw. startOrJoinActive
 * fills in missing identity data from the user provider and stored values, then hands off to
 * loginMeeting, so the active-meeting check runs twice on that path.
 */
package app.meeting.join

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.join2.MeetingJoinException
import app.livedata3.Event
import app.livedata3.postEvent
import app.meeting.state.CallRatingStore
import app.meeting.state.MeetingRepository
import app.meeting.state.MeetingStateHolder
import app.meeting.util.isConnectionClosed
import app.meeting2.AttendantConnectionInfo
import app.meeting2.MeetingJoinData
import app.meeting2.MeetingJoinInfo
import app.meeting2.MeetingJoinResult
import app.meeting2.MeetingStatus
import app.resources.RegexPatterns
import java.io.IOException
import java.util.concurrent.CancellationException
import meeting.errors.AttendantException
import meeting.errors.MeetingError
import meeting.errors.MeetingError.MeetingErrorType
import meeting.errors.MeetingException
import meeting.errors.MeetingHostException
import net.evvotec.anymeeting.meeting.api.IUserInfoProvider
import net.evvotec.logger.LoggerFactory

internal class MeetingJoinInteractor2(
    private val userInfoProvider: IUserInfoProvider,
    private val meetingStorageRepository: CallRatingStore,
    private val meetingApiRepository: MeetingRepository,
    private val meetingRepository: MeetingStateHolder
) : MeetingJoinInteractor {

    private val logger = LoggerFactory.createLogger("MeetingJoinInteractor", "Meeting connection")

    /**
     * Written only through postEvent on failure; callers observe it through getJoinErrors.
     */
    private val joinErrors = MutableLiveData<Event<MeetingError>>()

    /**
     * Verifies that the passed email belongs to the logged in user and checks the meeting code
     *
     * @param email given user login
     * @param meetingCode meeting code to check
     *
     * @return true if email belongs to the already logged in user and the meeting code check passes
     */
    private suspend fun verifyLoggedInEmail(email: String, meetingCode: String): Boolean {
        // Short-circuits, so isMeetingValid is only called once the user is logged in and the
        // email matches theirs.
        return userInfoProvider.isLoggedIn() && email == userInfoProvider.getUserEmail()
            && meetingApiRepository.isMeetingValid(meetingCode)
    }

    private fun ensureNoActiveMeeting() {
        // Throws unless the latest meeting event says the connection is closed, so a join is never
        // attempted while another meeting is live.
        if (!meetingRepository.observeMeetingEvents().value.isConnectionClosed()) {
            throw MeetingJoinException(MeetingError(MeetingErrorType.JOINING_SECOND_MEETING))
        }
    }

    /**
     * Fetch [MeetingJoinInfo] from the API
     *
     * @param meetingUrl meeting url
     * @throws MeetingJoinException throws non empty [MeetingJoinException] if error appears
     */
    private suspend fun fetchMeetingJoinInfo(meetingUrl: String): MeetingJoinInfo {
        // The same phone pattern is used in startMeeting to tell a numeric code from a shortcut
        // url.
        val isPhoneMeeting = RegexPatterns.phonePattern.matcher(meetingUrl).matches()
        try {
            val result: MeetingJoinInfo = if (isPhoneMeeting) {
                meetingApiRepository.getMeetingInfoByCode(meetingUrl)
            } else {
                meetingApiRepository.getMeetingInfoByShortcutUrl(meetingUrl)
                    .also { meetingStorageRepository.setSessionId(meetingUrl) }
            }
            // The status check runs before the SFU check, so a completed MCU meeting reports
            // COMPLETED, not MCU_MEETING.
            result.parseSessionStatus()?.let { throw it }
            if (!result.isSfuMeeting) throw MeetingJoinException(MeetingErrorType.MCU_MEETING, result.meetingCode)
            return result
        } catch (throwable: Exception) {
            // MeetingJoinExceptions thrown just above are re-wrapped here too; their state is
            // kept, and joinData is left null.
            val error = throwable.parseJoinException()
            // For example, a shortcut lookup failing with LOCKED still stores the url, while
            // NO_INTERNET or SERVER_ERROR does not; phone codes are never stored here.
            if (!isPhoneMeeting && error.state.type in joinUrlErrorTypes) {
                meetingStorageRepository.setSessionId(meetingUrl)
            }
            throw error
        }
    }

    private suspend fun fetchJoinInfoForUser(userInfo: MeetingJoinData): MeetingJoinInfo {
        if (verifyLoggedInEmail(userInfo.email, userInfo.meetingIdentifier)) {
            // Any error from startMeeting, such as STARTING_SECOND_MEETING, propagates and the
            // info fetch is skipped.
            startMeeting(userInfo.meetingIdentifier)
        }
        return fetchMeetingJoinInfo(userInfo.meetingIdentifier)
    }

    /**
     * Logs the user in to the meeting
     *
     * @param userInfo user login data
     * @param meetingCode meeting unique identifier
     *
     * @throws MeetingJoinException
     * */
    private suspend fun loginUser(userInfo: MeetingJoinData, meetingCode: String, loggedIn: Boolean, migrated: Boolean): AttendantConnectionInfo {
        try {
            // The loggedIn parameter receives isLoginEmail and migrated receives isLoggedIn from
            // loginMeeting; the password and its hash flag pass through unchanged.
            return meetingApiRepository.createMeeting(meetingCode, userInfo.userName, userInfo.email, loggedIn,
                migrated, userInfo.password, userInfo.isPasswordHash)
        } catch (throwable: Exception) {
            throw throwable.parseJoinException()
        }
    }

    /**
     * The first matching branch wins, and joinData is attached so that observers of the posted
     * error get the data that was used for the attempt.
     */
    private fun Throwable.parseJoinException(userInfo: MeetingJoinData? = null): MeetingJoinException {
        logger.e("parseJoinException", this)
        val error = when (this) {
            is MeetingJoinException -> state
            is CancellationException -> MeetingError(MeetingErrorType.JOIN_CANCELLED)
            is IOException -> MeetingError(MeetingErrorType.NO_INTERNET)
            is AttendantException -> meetingError
            is MeetingException -> meetingError
            is MeetingHostException -> meetingError
            else -> MeetingError(MeetingErrorType.SERVER_ERROR)
        }
        return MeetingJoinException(error.copy(joinData = userInfo))
    }

    private fun MeetingJoinInfo?.parseSessionStatus(): MeetingJoinException? {
        // A null receiver gives a null status and falls into the else branch, so it yields no
        // error; any status not listed is also treated as joinable.
        val error = when (this?.status) {
            MeetingStatus.COMPLETED -> MeetingError(MeetingErrorType.COMPLETED)
            MeetingStatus.ARCHIVED -> MeetingError(MeetingErrorType.ARCHIVED)
            // A meeting that has not started carries the host's display name into the error.
            MeetingStatus.INITIAL -> MeetingError(MeetingErrorType.NOT_STARTED, this?.hostDisplayName)
            else -> null
        }
        if (error != null) {
            logger.e("parseSessionStatusError $error")
            return MeetingJoinException(error)
        }
        return null
    }

    /**
     * Start the meeting unless one is already started
     *
     * @param meetingUrl meeting url or code
     *
     * @throws MeetingJoinException if another meeting is already started
     */
    private suspend fun startMeeting(meetingUrl: String) {
        // The saved name is treated as the code of the meeting that was last started.
        val lastMeetingUrlCode = meetingApiRepository.getSavedName()
        if (RegexPatterns.phonePattern.matcher(meetingUrl).matches()) {
            // For phone codes, with nothing saved it calls isPasscodeRequired; if the saved code
            // equals the request it does nothing; otherwise, for example saved A and requested B,
            // it throws STARTING_SECOND_MEETING carrying A.
            when (lastMeetingUrlCode) {
                null -> meetingApiRepository.isPasscodeRequired(meetingUrl)
                meetingUrl -> return
                else -> throw MeetingJoinException(
                    MeetingErrorType.STARTING_SECOND_MEETING,
                    lastMeetingUrlCode
                )
            }
        } else {
            // For shortcut urls any saved name ends the method; otherwise getLastMeetingId is
            // called and its result is discarded.
            if (lastMeetingUrlCode != null) return
            meetingApiRepository.getLastMeetingId()
        }
    }

    override suspend fun startOrJoinActive(userInfo: MeetingJoinData?): MeetingJoinResult? {
        try {
            ensureNoActiveMeeting()
            // Precedence runs from the caller's identifier to the saved name and then to the last
            // meeting id; name and email likewise prefer the logged-in profile, then the caller's
            // data, then stored values.
            val meetingUrlCode =
                userInfo?.meetingIdentifier ?: meetingApiRepository.getSavedName() ?: meetingApiRepository.getLastMeetingId()
            val userName = userInfoProvider.getUserName()
                ?: userInfo?.userName ?: meetingStorageRepository.getComment()
            val email = userInfoProvider.getUserEmail()
                ?: userInfo?.email ?: meetingStorageRepository.getSessionId()
            // A null or empty name or email is rejected before any network call.
            if (userName.isNullOrEmpty() || email.isNullOrEmpty()) {
                throw MeetingJoinException(MeetingErrorType.EMAIL_INVALID, null)
            }
            // Builds fresh data without a password, so only non-secured meetings or the owner's
            // own meetings can pass loginMeeting from here.
            val userInfo = MeetingJoinData(meetingUrlCode, userName, email)
            return loginMeeting(userInfo)
        } catch (throwable: Exception) {
            // The local userInfo is scoped to the try block, so this uses the possibly null
            // parameter.
            val error = throwable.parseJoinException(userInfo)
            joinErrors.postEvent(error.state)
            return null
        }
    }

    override suspend fun loginMeeting(userInfo: MeetingJoinData): MeetingJoinResult? {
        try {
            ensureNoActiveMeeting()
            // Identifier, name and email are persisted before the lookup, so they are kept even if
            // the join fails.
            meetingStorageRepository.saveFeedback(
                userInfo.meetingIdentifier,
                userInfo.userName,
                userInfo.email
            )
            val sessionInfo = fetchJoinInfoForUser(userInfo = userInfo)
            // Checked against the code returned by the server, which may differ from the
            // identifier the user entered.
            val isLoginEmail = verifyLoggedInEmail(userInfo.email, sessionInfo.meetingCode)
            // Only someone other than the logged-in owner needs a password; a null or blank one
            // gives SECURED_MEETING.
            if (!isLoginEmail && sessionInfo.requiresPassword) {
                if (userInfo.password == null || userInfo.password.isNullOrBlank()) {
                    throw MeetingJoinException(MeetingErrorType.SECURED_MEETING, null)
                }
            }
            val joinInfo =
                loginUser(userInfo, sessionInfo.meetingCode, isLoginEmail, userInfoProvider.isLoggedIn())
            return MeetingJoinResult(isLoginEmail, sessionInfo, joinInfo)
        } catch (throwable: Exception) {
            val error = throwable.parseJoinException(userInfo)
            joinErrors.postEvent(error.state)
            return null
        }
    }

    override fun getJoinErrors(): LiveData<Event<MeetingError>> = joinErrors

    /**
     * Unlike the join methods, this throws the MeetingJoinException and posts nothing to
     * joinErrors.
     */
    override suspend fun getMeetingInfo(meetingUrl: String): MeetingJoinInfo {
        return fetchMeetingJoinInfo(meetingUrl)
    }

    companion object {
        // Errors after which a shortcut url is still stored
        private val joinUrlErrorTypes = setOf(
            MeetingErrorType.EMAIL_LOGGED_IN,
            MeetingErrorType.NOT_HOSTING,
            MeetingErrorType.COMPLETED,
            MeetingErrorType.ARCHIVED,
            MeetingErrorType.NOT_STARTED,
            MeetingErrorType.LOCKED,
            MeetingErrorType.FULL,
            MeetingErrorType.SECURED_MEETING
        )
    }
}
