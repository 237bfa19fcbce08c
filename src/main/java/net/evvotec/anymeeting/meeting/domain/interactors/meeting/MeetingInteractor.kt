/*
 * Connects a conference data source to storage, meeting API, call-connection and meeting
 * repositories, passing most LiveData straight through from the meeting repository. A few local
 * MutableLiveData (audio, video and recording flags, and survey and annotation signals) feed
 * combined sources such as the notification mediator and mute status. startMeeting resets join
 * state, starts notification listening, marks CONNECTING, clears the last error, connects the call
 * and then starts the repository meeting. quitMeeting, the call's onLeave callback, repository
 * errors and setMeetingError all end in stopMeeting, which ends the call, publishes rating data,
 * marks CLOSED and stops notification listening.
 */
package net.evvotec.anymeeting.meeting.domain.interactors.meeting

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.IOException
import java.util.concurrent.CancellationException
import net.evvotec.anymeeting.common.data.model.CallRatingData
import net.evvotec.anymeeting.extensions.livedata.distinctUntilChanged
import net.evvotec.anymeeting.extensions.livedata.getBooleanOrFalse
import net.evvotec.anymeeting.extensions.livedata.map
import net.evvotec.anymeeting.extensions.livedata.postEvent
import net.evvotec.anymeeting.extensions.livedata.toEventSource
import net.evvotec.anymeeting.meeting.domain.exceptions.AttendantException
import net.evvotec.anymeeting.meeting.domain.exceptions.MeetingError
import net.evvotec.anymeeting.meeting.domain.exceptions.MeetingException
import net.evvotec.anymeeting.meeting.domain.exceptions.RequestError
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDevice
import net.evvotec.anymeeting.meeting.domain.model.attendee.Attendee
import app.meeting2.ConferenceState
import net.evvotec.anymeeting.meeting.domain.model.conference.ReactionType
import net.evvotec.anymeeting.meeting.domain.model.meetingnotification.AnnotationNotification
import net.evvotec.anymeeting.meeting.domain.model.meetingnotification.NotificationEventsMediator
import net.evvotec.logger.Analytics
import net.evvotec.logger.LoggerFactory
import datasource.ConferenceDataSource
import app.livedata3.Event
import conference.ConferenceInfo
import conference.ConnectionStats
import conference.EmojiReactionData
import conference.JoinRequestState
import conference.MeetingJoinResult
import conference.MuteStatusLiveData
import network.NetworkQuality
import notifications.NotificationsMapper
import notifications.NotificationsMapperSource
import rating.RatingState
import repository.CallConnectionRepository
import repository.MeetingApiRepository
import repository.MeetingCallbacks
import repository.MeetingRepository
import repository.StorageRepository

internal class MeetingInteractor(
    private val storageRepository: StorageRepository,
    private val meetingApiRepository: MeetingApiRepository,
    private val callConnectionRepository: CallConnectionRepository,
    private val meetingRepository: MeetingRepository,
    notificationsMapper: NotificationsMapperSource
) : ConferenceDataSource {
    private val logger = LoggerFactory.createLogger("MeetingInteractor", "Meeting connection")

    /**
     * distinctUntilChanged keeps observers from seeing a repeat when the repository sets the same
     * state twice in a row.
     */
    override val conferenceState: LiveData<ConferenceState> = meetingRepository.conferenceState.distinctUntilChanged()
    /**
     * startMeeting posts a null event here to clear any error left from an earlier meeting.
     */
    override val meetingErrorEvent = MutableLiveData<Event<MeetingError?>>()
    /**
     * Every echo-mute emission becomes Event(true), whatever value the repository emitted.
     */
    override val mutedWithEchoEvent: LiveData<Event<Boolean>> =
        meetingRepository.mutedEchoEvents.map { Event(true) }

    init {
        // Registered without a lifecycle owner, so it stays attached while the repository's
        // LiveData keeps it.
        meetingRepository.meetingError.observeForever {
            onMeetingError(it)
        }
    }

    /**
     * A null error is ignored. A non-null error is posted, the state is set to ERROR, and
     * stopMeeting(false) then sets CLOSED, so ERROR comes just before CLOSED.
     */
    private fun onMeetingError(meetingError: MeetingError?) {
        if (meetingError != null) {
            meetingErrorEvent.postEvent(meetingError)
            meetingRepository.setConferenceState(ConferenceState.ERROR)
            stopMeeting(false)
        }
    }

    /**
     * Handed to callConnectionRepository.connect in startMeeting. onLeave quits with false, so no
     * end-meeting request is sent and finishedMeetingCode is not posted.
     */
    private val meetingCallbacks = object : MeetingCallbacks {
        override fun onAudioChanged(muteState: Boolean) {
            meetingRepository.setEchoMuted(muteState)
        }

        override fun onLeave() {
            quitMeeting(false)
        }
    }

    /**
     * Filled by stopMeeting from the repository's rating data. scheduleLogsUpload reads it first.
     */
    override val callRatingData = MutableLiveData<Event<CallRatingData?>>()

    /**
     * currentUser is a getter declared further down, so this gets the mapped attendee LiveData at
     * construction time.
     */
    override val participantState = NotificationsMapper(
        meetingRepository,
        currentUser
    )

    /**
     * Posted only when stopMeeting runs with doPostRequest true. The value is null if no
     * conference info was present.
     */
    override val finishedMeetingCode = MutableLiveData<String?>()

    private val surveyShownEvent = MutableLiveData<Event<Boolean>>()
    private val annotationNotification = MutableLiveData<AnnotationNotification?>()
    override val notificationEvents = NotificationEventsMediator(
        meetingRepository,
        notificationsMapper,
        conferenceState,
        meetingRepository.attendeeChanges,
        meetingRepository.handRaiseEvents,
        meetingRepository.volumeEvents,
        meetingRepository.muteEvents,
        meetingRepository.recordingEvents,
        meetingRepository.emojiEvents,
        meetingRepository.echoEvents,
        meetingRepository.surveyEvents,
        meetingRepository.meetingStatus,
        surveyShownEvent,
        annotationNotification,
        meetingRepository.suspensionEvents,
        meetingRepository.ownerEvents,
        meetingRepository.screenShareEvents,
        meetingRepository.attendeeNotifications
    )

    /**
     * Reset at the start of each meeting and again when a meeting stops with doPostRequest true.
     */
    override val joinRequestState = JoinRequestState(
        meetingRepository.muteState,
        meetingRepository.ownerEvents,
        meetingErrorEvent,
        notificationEvents
    )

    /**
     * setMeetingTitle also posts its failures here as USER_ACTION_FAILED.
     */
    override val muteEvent: MutableLiveData<Event<RequestError?>> =
        meetingRepository.muteEvents.toEventSource()

    override val attendeeEventSource: LiveData<Event<EmojiReactionData?>>
        get() = attendeeEvent

    private val attendeeEvent: MutableLiveData<Event<EmojiReactionData?>> =
        meetingRepository.emojiReactions.toEventSource()

    /**
     * Written by onMeetingVisible and combined with videoEnabled in mutedState.
     */
    private val audioEnabled = MutableLiveData(false)
    /**
     * Written only by setMutedState.
     */
    private val videoEnabled = MutableLiveData(false)
    /**
     * Local flag set through setRecording. It is separate from the repository's recordingState.
     */
    private val recordingEnabled = MutableLiveData(false)

    override val recordingState: LiveData<Boolean>
        get() = meetingRepository.recordingState

    override val meetingStatus: LiveData<Boolean>
        get() = meetingRepository.meetingStatus

    override fun onAnnotationNotSupported() {
        annotationNotification.postValue(AnnotationNotification.NOT_SUPPORTED)
    }

    override fun setAttendeeId(id: Long) {
        meetingRepository.setAttendeeId(id)
    }

    override val attendeesState: LiveData<ConnectionStats?>
        get() = meetingRepository.attendeesState

    override val attendeeList: LiveData<ConnectionStats?>
        get() = meetingRepository.attendeeList

    override fun setVolume(volume: Int) {
        meetingRepository.setVolume(volume)
    }

    override fun clearState() {
        meetingRepository.clearState()
    }

    /**
     * Each access builds a new mapped LiveData. It emits the first attendee flagged isCurrentUser,
     * or null when there is none.
     */
    override val currentUser: LiveData<Attendee?>
        get() = meetingRepository.attendees
            .map { attendees ->
                attendees.firstOrNull {
                    it.isCurrentUser
                }
            }

    override val muteState: LiveData<Boolean?>
        get() = meetingRepository.muteState

    override val attendees: LiveData<out Collection<Attendee?>?>
        get() = meetingRepository.attendees

    override val isAudioEnabled: Boolean
        get() = storageRepository.isAudioEnabled

    override val handRaisedState: LiveData<Boolean?>
        get() = meetingRepository.handRaisedState

    override val networkQuality: LiveData<NetworkQuality?>
        get() = meetingRepository.networkQuality

    override fun leaveMeetingSession() {
        meetingRepository.leaveMeetingSession()
    }

    override val meetingTimes: LiveData<List<Long>?>
        get() = meetingRepository.meetingTimes

    override val participantIds: LiveData<List<Long>>
        get() = meetingRepository.participantIds

    override val activeSpeaker: LiveData<ConnectionStats?>
        get() = meetingRepository.activeSpeaker

    override fun onMeetingEnded() {
        meetingRepository.onMeetingEnded()
    }

    override val screenShare: LiveData<ConnectionStats?>
        get() = meetingRepository.screenShare

    override val attendeeUpdates: LiveData<out Collection<ConnectionStats?>?>
        get() = meetingRepository.attendeeUpdates

    override fun onMeetingStarted() {
        annotationNotification.postValue(AnnotationNotification.STARTED)
    }

    override fun disconnect() {
        meetingRepository.disconnect()
    }

    /**
     * Each access builds a new MuteStatusLiveData over the same two local flags, so separate
     * callers observe separate instances.
     */
    override val mutedState: LiveData<Boolean>
        get() = MuteStatusLiveData(audioEnabled, videoEnabled)

    override fun setHandRaised(raised: Boolean) {
        meetingRepository.setHandRaised(raised)
    }

    override fun onMeetingSuspended() {
        annotationNotification.postValue(AnnotationNotification.SUSPENDED)
    }

    override fun onSurveyShown() {
        surveyShownEvent.postEvent(true)
    }

    override val ratingState: LiveData<RatingState>
        get() = meetingRepository.ratingState

    /**
     * Reads the local recordingEnabled flag, which is false until setRecording posts a value.
     */
    override val isRecording: Boolean
        get() = recordingEnabled.getBooleanOrFalse()

    override fun getAttendee(id: Long): LiveData<ConnectionStats?> {
        return meetingRepository.getAttendee(id)
    }

    override val audioDevice: LiveData<AudioDevice>
        get() = callConnectionRepository.audioDevice

    override fun setVideoEnabled(enabled: Boolean) {
        meetingRepository.setVideoEnabled(enabled)
    }

    override fun setMutedState(mutedState: Boolean) {
        // The parameter is stored in videoEnabled, the second input to mutedState.
        videoEnabled.postValue(mutedState)
    }

    override fun setRecording(recording: Boolean) {
        recordingEnabled.postValue(recording)
    }

    override fun getAttendeesOfType(type: Int): LiveData<out Collection<ConnectionStats?>?> {
        return meetingRepository.getAttendeesOfType(type)
    }

    /**
     * viewModelCleared becomes stopMeeting's doPostRequest. true sends the end-meeting request and
     * posts finishedMeetingCode.
     */
    override fun quitMeeting(viewModelCleared: Boolean) {
        stopMeeting(viewModelCleared)
    }

    /**
     * Takes the current log file and resets the logger. For rating data it prefers the content of
     * the last posted callRatingData event and falls back to the repository's value when no event
     * value is set.
     */
    override fun scheduleLogsUpload(context: Context) {
        val logFile = LoggerFactory.getLogsFileAndReset(context)
        logger.d("Schedule logs upload ${logFile?.name}")
        storageRepository.scheduleLogsUpload(
            context,
            logFile,
            callRatingData.value?.content ?: meetingRepository.callRatingData,
            meetingRepository.joinState.value
        )
    }

    override val isHost: Boolean
        get() = meetingRepository.isHost

    override val isSurveyInMeetingShown: Boolean
        get() = meetingRepository.isSurveyInMeetingShown

    override val conferenceInfo: LiveData<ConferenceInfo?>
        get() = meetingRepository.conferenceInfo

    /**
     * Order matters: join state and the error event are cleared and notifications listen before
     * CONNECTING is set, and the call connection is opened with the callbacks before the
     * repository starts the meeting.
     */
    override fun startMeeting(result: MeetingJoinResult) {
        joinRequestState.reset()
        notificationEvents.startListening()
        meetingRepository.setConferenceState(ConferenceState.CONNECTING)
        meetingErrorEvent.postEvent(null)
        val conferenceCode = result.info.meetingCode
        val settings = storageRepository.settings
        // Muting on join is the inverse of the chosen audio: isAudioOn false gives isMuteOnJoin
        // true.
        settings.isMuteOnJoin = !result.isAudioOn
        callConnectionRepository.connect(conferenceCode, meetingCallbacks)
        meetingRepository.startMeeting(result.info, result.token, settings)
    }

    /**
     * The local title changes only after the API call returns. Any exception is printed and
     * reported through muteEvent, not rethrown to the caller.
     */
    override suspend fun setMeetingTitle(meetingCode: String, title: String) {
        try {
            meetingApiRepository.setMeetingTitle(meetingCode, title)
            meetingRepository.updateMeetingTitle(title)
        } catch (ex: Exception) {
            ex.printStackTrace()
            muteEvent.postValue(
                Event(RequestError(RequestError.Type.USER_ACTION_FAILED, ex, null))
            )
        }
    }

    override fun setMeetingCode(code: String) {
        meetingRepository.setMeetingCode(code)
    }

    /**
     * audioEnabled follows visibility, and the call is brought to the foreground only when the
     * meeting becomes visible.
     */
    override suspend fun onMeetingVisible(visible: Boolean) {
        audioEnabled.postValue(visible)
        meetingRepository.onMeetingVisible(visible)
        if (visible) {
            callConnectionRepository.showCall()
        }
    }

    /**
     * The analytics event is logged before the reaction is sent, so it is recorded even if sending
     * fails.
     */
    override fun sendEmojiReaction(reaction: ReactionType) {
        Analytics.logEvent("Mobile App - Meeting - Send reaction") {
            putString("reaction", reaction.value)
        }
        meetingRepository.sendReaction(reaction)
    }

    /**
     * Cancellation returns early with no error event and no state change. IOException maps to
     * NO_INTERNET, the two domain exceptions carry their own MeetingError, and anything else
     * becomes SERVER_ERROR.
     */
    override fun setMeetingError(exception: Throwable) {
        logger.e("setMeetingError", exception)
        if (exception is CancellationException) return

        val message = when (exception) {
            is IOException -> MeetingError(MeetingError.Type.NO_INTERNET)
            is AttendantException -> exception.meetingError
            is MeetingException -> exception.meetingError
            else -> MeetingError(MeetingError.Type.SERVER_ERROR)
        }
        meetingErrorEvent.postEvent(message)
        meetingRepository.setConferenceState(ConferenceState.ERROR)
        stopMeeting(false)
    }

    /**
     * When doPostRequest is true, the meeting code is published, the end-meeting request runs and
     * join state is reset. The remaining teardown steps run on every call.
     */
    private fun stopMeeting(doPostRequest: Boolean) {
        logger.d("stopping meeting")
        if (doPostRequest) {
            val conferenceCode = meetingRepository.conferenceInfo.value?.meetingCode
            finishedMeetingCode.postValue(conferenceCode)
            conferenceCode?.let {
                // The request is launched outside any caller's scope, so it does not depend on the
                // caller staying alive.
                GlobalScope.launch(Dispatchers.Main) {
                    meetingApiRepository.endMeeting(it)
                }
            }
            joinRequestState.reset()
        }
        callConnectionRepository.endCall()
        // Runs after the call ends and before the repository quits, so the rating event carries
        // the repository's data from before the quit.
        callRatingData.postEvent(meetingRepository.callRatingData)
        meetingRepository.quitMeeting(doPostRequest)
        meetingRepository.setConferenceState(ConferenceState.CLOSED)
        meetingRepository.setActiveMeetingId(null)
        // Listening stops last, after CLOSED is set, so the notification mediator can still react
        // to the closing state.
        notificationEvents.stopListening()
    }
}
