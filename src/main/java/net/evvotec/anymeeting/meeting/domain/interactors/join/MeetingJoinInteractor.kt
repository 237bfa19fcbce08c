/*
 * Joins or starts a meeting. startOrJoinActive fills in a missing meeting identifier, name and
 * email, then calls loginMeeting. loginMeeting saves the join data, resolves the conference info
 * (starting the meeting first when the user is its host), may join before the host, and then logs
 * in. Both entry points turn any exception into a JoinMeetingException through parseJoinException,
 * post its MeetingError on errors and return null. getMeetingInfo throws its failures instead.
 * Every join path first calls ensureNoActiveMeeting, so a conference state that is not idle blocks
 * the join.
 */
package net.evvotec.anymeeting.meeting.domain.interactors.join

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.IOException
import java.util.concurrent.CancellationException
import net.evvotec.anymeeting.extensions.livedata.postEvent
import net.evvotec.anymeeting.meeting.api.IUserInfoProvider
import net.evvotec.anymeeting.meeting.domain.exceptions.AttendantException
import net.evvotec.anymeeting.meeting.domain.exceptions.MeetingError
import net.evvotec.anymeeting.meeting.domain.exceptions.MeetingException
import net.evvotec.anymeeting.meeting.domain.exceptions.MeetingHostException
import net.evvotec.anymeeting.meeting.domain.model.JoinMeetingException
import net.evvotec.anymeeting.meeting.domain.model.conference.MeetingJoinData
import net.evvotec.anymeeting.meeting.domain.model.conference.MeetingStatus
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import interactor.JoinInteractor
import patterns.MeetingPatterns
import app.livedata3.Event
import state.isIdle
import model.ConferenceInfo
import model.LoginResult
import model.MeetingJoinResult
import repository.MeetingApiRepository
import repository.MeetingRepository
import repository.StorageRepository

internal class MeetingJoinInteractor(
    private val userInfoProvider: IUserInfoProvider,
    private val meetingStorageRepository: StorageRepository,
    private val meetingApiRepository: MeetingApiRepository,
    private val meetingRepository: MeetingRepository
) : JoinInteractor {
    private val logger: AppLogger = LoggerFactory.createLogger(TAG, "Meeting connection")

    /**
     * Backs errors and is written only in the catch blocks of startOrJoinActive and loginMeeting.
     */
    private val errorEvents = MutableLiveData<Event<MeetingError>>()
    override val errors: LiveData<Event<MeetingError>>
        get() = errorEvents

    /**
     * Passing null data means join-before-host is never considered here, so a not-started meeting
     * always fails with NOT_STARTED, and the failure is thrown rather than posted.
     */
    override suspend fun getMeetingInfo(meetingIdentifier: String): ConferenceInfo {
        return resolveMeetingInfo(meetingIdentifier, null)
    }

    override suspend fun startOrJoinActive(data: MeetingJoinData?): MeetingJoinResult? {
        try {
            ensureNoActiveMeeting()
            // An explicit identifier wins, then the currently active meeting, and only if neither
            // exists is a new meeting started and its result used as the identifier.
            val meetingIdentifier = data?.meetingIdentifier
                ?: meetingApiRepository.getActiveMeetingId()
                ?: meetingApiRepository.startNewMeeting()

            // The provider's values take precedence over the passed data, which takes precedence
            // over stored values, so a logged-in user's email overrides data.email.
            val name = userInfoProvider.getUserName() ?: data?.userName
            ?: meetingStorageRepository.getUserName()
            val email = userInfoProvider.getUserEmail() ?: data?.email
            ?: meetingStorageRepository.getUserEmail()

            // An empty string counts as missing, and the error is EMAIL_INVALID even when only the
            // name is absent.
            if (name.isNullOrEmpty() || email.isNullOrEmpty()) {
                throw JoinMeetingException(
                    MeetingError.Type.EMAIL_INVALID,
                    null
                )
            }

            val newData = MeetingJoinData(
                meetingIdentifier,
                name,
                email,
                tryJoinBeforeHost = data?.tryJoinBeforeHost ?: false,
                externalEventId = data?.externalEventId
            )
            return loginMeeting(newData)
        } catch (exception: Exception) {
            // loginMeeting catches its own failures, so errors reaching this block come from
            // ensureNoActiveMeeting, the repository lookups or the EMAIL_INVALID check.
            val parseException = parseJoinException(exception, data)
            errorEvents.postEvent(parseException.error)
        }
        return null
    }

    override suspend fun loginMeeting(data: MeetingJoinData): MeetingJoinResult? {
        try {
            ensureNoActiveMeeting()
            // The join data is stored before any network check, so it stays saved even if the join
            // later fails.
            meetingStorageRepository.saveJoinData(data.meetingIdentifier, data.userName, data.email)
            var responseData = prepareAndGetJoinInfo(data)
            // The host check is made here with the resolved conferenceKey, while
            // prepareAndGetJoinInfo made it with the raw meeting identifier.
            val isHost = checkIsHost(data.email, responseData.conferenceKey)
            // A host skips the password requirement, while a non-host joining a protected meeting
            // with a blank password gets SECURED_MEETING.
            if (!isHost && responseData.isPasswordProtected && data.password.isNullOrBlank()) {
                throw JoinMeetingException(
                    MeetingError.Type.SECURED_MEETING,
                    null
                )
            }
            // resolveMeetingInfo let a not-started meeting through because join-before-host
            // applied. If joinBeforeHost returns null, the status is checked again without that
            // allowance, so a not-started meeting now fails with NOT_STARTED. A non-null result
            // replaces responseData, so login uses its conferenceKey.
            if (isJoinAllowed(responseData, data)) {
                val joinBeforeHostResult = joinBeforeHost(data)
                if (joinBeforeHostResult == null) {
                    val sessionError = checkSessionStatus(responseData)
                    if (sessionError != null) {
                        throw sessionError
                    }
                } else {
                    responseData = joinBeforeHostResult
                }
            }

            val isLoggedIn = userInfoProvider.isLoggedIn()
            val loginResult = login(data, responseData.conferenceKey, isHost, isLoggedIn)
            return MeetingJoinResult(
                isHost,
                responseData,
                loginResult
            )
        } catch (exception: Exception) {
            val parseException = parseJoinException(exception, data)
            errorEvents.postEvent(parseException.error)
        }
        return null
    }

    /**
     * Every condition must hold, and the last one reduces to "not protected, or the password is a
     * hash". For example, a protected meeting with a plain password gives false.
     */
    private fun isJoinAllowed(responseData: ConferenceInfo, data: MeetingJoinData) =
        data.tryJoinBeforeHost && userInfoProvider.isLoggedIn() && !responseData.isStarted &&
            responseData.isJoinBeforeHostAllowed &&
        (!responseData.isPasswordProtected || responseData.isPasswordProtected && data.isPasswordHash)

    /**
     * The API is queried only when the user is logged in and the given email equals the provider's
     * email; otherwise the result is false without a network call.
     */
    private suspend fun checkIsHost(email: String, meetingIdentifier: String): Boolean {
        return if (!userInfoProvider.isLoggedIn() || email != userInfoProvider.getUserEmail()) {
            false
        } else {
            meetingApiRepository.isHost(meetingIdentifier)
        }
    }

    private fun ensureNoActiveMeeting() {
        // Reads the current state value, so any non-idle state, not just an active call, raises
        // JOINING_SECOND_MEETING.
        if (!meetingRepository.getConferenceState().value.isIdle()) {
            throw JoinMeetingException(MeetingError(MeetingError.Type.JOINING_SECOND_MEETING))
        }
    }

    private suspend fun resolveMeetingInfo(
        meetingIdentifier: String,
        data: MeetingJoinData?
    ): ConferenceInfo {
        // A string matching the meeting-id pattern is looked up by id; anything else is treated as
        // a shortcut URL and saved once it resolves.
        val isMeetingId = MeetingPatterns.meetingIdPattern().matcher(meetingIdentifier).matches()
        try {
            val meetingInfo = if (isMeetingId) {
                meetingApiRepository.getMeetingInfoById(meetingIdentifier)
            } else {
                meetingApiRepository.getMeetingInfoByShortcutUrl(meetingIdentifier).also {
                    meetingStorageRepository.saveMeetingIdentifier(meetingIdentifier)
                }
            }
            // The status is checked before support, so a completed unsupported meeting reports
            // COMPLETED rather than MCU_MEETING.
            val error =
                checkSessionStatus(meetingInfo, data != null && isJoinAllowed(meetingInfo, data))
            if (error != null) {
                throw error
            }
            if (!meetingInfo.isSupported) {
                throw JoinMeetingException(
                    MeetingError.Type.MCU_MEETING,
                    customMessage = meetingInfo.conferenceKey
                )
            }
            return meetingInfo
        } catch (exception: Exception) {
            val parseException = parseJoinException(exception)
            // For a shortcut identifier, the identifier is still saved when the failure is one of
            // these meeting-state or access errors, but not for network or server errors. The
            // exception is rethrown with joinData set to null.
            if (!isMeetingId && parseException.error.type in arrayOf(
                    MeetingError.Type.EMAIL_LOGGED_IN,
                    MeetingError.Type.NOT_HOSTING,
                    MeetingError.Type.COMPLETED,
                    MeetingError.Type.ARCHIVED,
                    MeetingError.Type.NOT_STARTED,
                    MeetingError.Type.LOCKED,
                    MeetingError.Type.FULL,
                    MeetingError.Type.SECURED_MEETING
                )
            ) {
                meetingStorageRepository.saveMeetingIdentifier(meetingIdentifier)
            }
            throw parseException
        }
    }

    private suspend fun prepareAndGetJoinInfo(data: MeetingJoinData): ConferenceInfo {
        // The meeting is started before the info is fetched, so the status check sees the host's
        // freshly started meeting.
        if (checkIsHost(data.email, data.meetingIdentifier)) {
            startMeeting(data.meetingIdentifier)
        }
        return resolveMeetingInfo(data.meetingIdentifier, data)
    }

    /**
     * @return ConferenceInfo from the join-before-host request, or null if none was returned
     */
    private suspend fun joinBeforeHost(data: MeetingJoinData): ConferenceInfo? {
        return try {
            meetingApiRepository.joinBeforeHost(data.meetingIdentifier, data.password)
        } catch (exception: Exception) {
            // A SERVER_ERROR, which includes any unrecognised exception type, rethrows the
            // original exception for the caller to parse again; every other failure becomes
            // JOIN_BEFORE_HOST_FAILED.
            when (parseJoinException(exception).error.type) {
                MeetingError.Type.SERVER_ERROR -> {
                    throw exception
                }
                else -> {
                    // do nothing
                }
            }
            throw JoinMeetingException(MeetingError.Type.JOIN_BEFORE_HOST_FAILED, null)
        }
    }

    private suspend fun login(
        data: MeetingJoinData,
        conferenceKey: String,
        isHost: Boolean,
        isUserLoggedIn: Boolean
    ): LoginResult {
        try {
            return meetingApiRepository.login(
                conferenceKey,
                data.userName,
                data.email,
                isHost,
                isUserLoggedIn,
                data.password,
                data.isPasswordHash
            )
        } catch (exception: Exception) {
            // loginMeeting's catch parses this again, keeping the same error because it is already
            // a JoinMeetingException, and attaches the join data.
            throw parseJoinException(exception)
        }
    }

    @Suppress("ComplexMethod")
    /**
     * Returns parsed error with [data]
     */
    private fun parseJoinException(
        exception: Throwable,
        data: MeetingJoinData? = null
    ): JoinMeetingException {
        logger.e("parseJoinException", exception)
        // JoinMeetingException is matched first, so an already-parsed error passes through
        // unchanged. Coroutine cancellation arrives as CancellationException and is reported as
        // JOIN_CANCELLED instead of propagating.
        val meetingError: MeetingError = when (exception) {
            is JoinMeetingException -> exception.error
            is CancellationException -> MeetingError(MeetingError.Type.JOIN_CANCELLED)
            is IOException -> MeetingError(MeetingError.Type.NO_INTERNET)
            is AttendantException -> exception.meetingError
            is MeetingException -> exception.meetingError
            is MeetingHostException -> exception.meetingError
            else -> MeetingError(MeetingError.Type.SERVER_ERROR)
        }
        // Called without data, the copy sets joinData to null, so any earlier joinData is dropped.
        return JoinMeetingException(meetingError.copy(joinData = data))
    }

    /**
     * Null info and any status other than these three yield null. NOT_STARTED carries the start
     * time and is suppressed when join-before-host is allowed.
     */
    private fun checkSessionStatus(data: ConferenceInfo?, isJoinAllowed: Boolean = false): JoinMeetingException? =
        when (data?.status) {
            MeetingStatus.COMPLETED -> MeetingError(MeetingError.Type.COMPLETED)
            MeetingStatus.ARCHIVED -> MeetingError(MeetingError.Type.ARCHIVED)
            MeetingStatus.NOT_STARTED -> if (!isJoinAllowed) MeetingError(
                MeetingError.Type.NOT_STARTED,
                data.startTime
            ) else null
            else -> null
        }?.run {
            logger.e("parseSessionStatusError $this")
            JoinMeetingException(this)
        }

    private suspend fun startMeeting(meetingIdentifier: String) {
        val activeMeetingId = meetingApiRepository.getActiveMeetingId()
        // For a real meeting id there are three cases: no active meeting starts this id, an active
        // meeting with the same id does nothing, and a different active id raises
        // STARTING_SECOND_MEETING with that id.
        if (MeetingPatterns.meetingIdPattern().matcher(meetingIdentifier)
                .matches()) {
            activeMeetingId?.let {
                if (it != meetingIdentifier) {
                    throw JoinMeetingException(
                        MeetingError.Type.STARTING_SECOND_MEETING,
                        it
                    )
                }
            } ?: meetingApiRepository.startMeeting(meetingIdentifier)
        } else if (activeMeetingId == null) {
            meetingApiRepository.startNewMeeting()
        }
    }

    companion object {
        private const val TAG = "MeetingJoinInteractor"
    }
}
