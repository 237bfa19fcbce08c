/*
 * Implements MeetingStateStore mostly by forwarding reads and writes to MeetingStateHolder, while
 * owning a few streams of its own: errors, rating data, the finished meeting code, and the survey
 * and connection signals that feed NotificationEventsMediator. A join goes through addListener,
 * which resets notifications, sets CONNECTING, sends the meeting code with a ResultListener and
 * applies the configuration. Errors, whether from the repository's chat-message stream or from
 * setError, are posted, set the state to ERROR and run stopMeeting. stopMeeting is the teardown
 * path: it may record the finished code, then posts rating data, quits and sets CLOSED.
 */
package meeting.config

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import analytics.MediaStats
import app.join2.JoinRequestState
import app.livedata3.Event
import net.evvotec.anymeeting.extensions.livedata.distinctUntilChanged2
import app.livedata3.mapTo
import app.livedata3.postEvent
import app.livedata3.toEventLiveData
import app.meeting.notification.ChatAvailabilityMediator
import app.meeting.notification.ConnectionState
import app.meeting.notification.MeetingNotification
import app.meeting.notification.MeetingNotificationFactory
import app.meeting.notification.NotificationEventsMediator
import app.meeting.state.CallRatingStore
import app.meeting.state.MeetingMessageStore
import app.meeting.state.MeetingRepository
import app.meeting.state.MeetingStateHolder
import app.meeting.state.ResultListener
import app.meeting2.ConferenceState
import app.meeting2.EmojiReaction
import app.meeting2.EmojiReaction2
import app.meeting2.MeetingJoinInfo
import app.meeting2.MeetingJoinResult
import app.meeting2.VideoData
import app.meeting2.WaitingRoomLiveData
import app.model.attendee.Attendee
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDevice as TypedValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import meeting.errors.AttendantException
import meeting.errors.MeetingError
import meeting.errors.MeetingErrorWithDetails
import meeting.errors.MeetingException
import net.evvotec.anymeeting.common.data.model.CallRatingData
import net.evvotec.logger.Analytics
import net.evvotec.logger.LoggerFactory
import stats.MeetingStats
import java.io.IOException
import net.evvotec.anymeeting.ui.features.main.ActiveStateFilter
import java.util.concurrent.CancellationException

class MeetingInteractor(
    private val storageRepository: CallRatingStore,
    private val meetingApiRepository: MeetingRepository,
    private val callConnectionRepository: MeetingMessageStore,
    private val meetingRepository: MeetingStateHolder,
    notificationsMapper: MeetingNotificationFactory
) : MeetingStateStore {

    private val logger = LoggerFactory.createLogger(
        "MeetingInteractor",
        "Meeting connection"
    )

    /**
     * Both setMeetingError and the chat-message observer post errors here, and addListener posts
     * an Event holding null to clear the last error when a new join starts.
     */
    private val meetingErrorEvent = MutableLiveData<Event<MeetingError>>()

    override fun getMeetingErrorEvent() = meetingErrorEvent

    /**
     * Built once and shared, so getConferenceState, isActive and the notification mediator all
     * read this same instance.
     */
    private val conferenceState = meetingRepository.observeMeetingEvents().distinctUntilChanged2()

    override fun getConferenceState() = conferenceState

    /**
     * Gets its stream from getMeetingState, which works this early because that method reads only
     * meetingRepository, already set by the constructor.
     */
    private val messageStore = ChatAvailabilityMediator(
        meetingRepository,
        getMeetingState()
    )

    private val callRatingData = MutableLiveData<Event<CallRatingData>>()

    override fun getCallRatingData() = callRatingData

    /**
     * Set only by stopMeeting after a user-initiated disconnect, and holds null when no meeting
     * code was known at that point.
     */
    private val finishedMeetingCode = MutableLiveData<String>()

    override fun getFinishedMeetingCode() = finishedMeetingCode

    /**
     * Each participant-limit emission becomes a new Event(true) through SuccessResultMapper,
     * whatever value was emitted.
     */
    private val successState: LiveData<Event<Boolean>> =
        meetingRepository.observeParticipantLimit().mapTo(SuccessResultMapper)

    private val pageState = meetingRepository.observeHostControls().toEventLiveData()

    /**
     * Passed with the meeting code to sendMessage in addListener: a result sets the camera state,
     * and a failure stops the meeting as not user-initiated, so no finished code is posted.
     */
    private val listener = object : ResultListener {
        override fun onResult(result: Boolean) {
            meetingRepository.setCameraEnabled(result)
        }

        override fun onFailure() {
            quitMeeting(false)
        }
    }

    private val surveyShown = MutableLiveData<Event<Boolean>>()

    private val connectionStatus = MutableLiveData<ConnectionState>()

    /**
     * Declared after surveyShown and connectionStatus because property initializers run top to
     * bottom, and above them it would receive nulls. getMessages returns its combined output.
     */
    private val meetingUiController = NotificationEventsMediator(
        meetingRepository,
        notificationsMapper,
        conferenceState,
        meetingRepository.observeAudioMuted(),
        meetingRepository.observeConnected(),
        meetingRepository.observeRemoteParticipants(),
        meetingRepository.observeHostControls(),
        meetingRepository.observeErrorEvents(),
        meetingRepository.observeMeetingStatus(),
        meetingRepository.observeHostPresence(),
        meetingRepository.observeSpeakers(),
        meetingRepository.observeOnlineStatus(),
        surveyShown,
        connectionStatus,
        meetingRepository.observeCaptions(),
        meetingRepository.observeTitle(),
        meetingRepository.observeNotificationErrors(),
        meetingRepository.observeMeetingSettings()
    )

    override fun getJoinRequestState(): LiveData<app.join2.JoinRequestState> = joinRequestState

    /**
     * The same ordering rule applies here: it reads meetingErrorEvent and meetingUiController, so
     * it must come after them.
     */
    private val joinRequestState = WaitingRoomLiveData(
        meetingRepository.observeMuteAllState(),
        meetingRepository.observeTitle(),
        meetingErrorEvent,
        meetingUiController
    )

    private val errorState: MutableLiveData<Event<EmojiReaction>> = meetingRepository.observeAudioDevices().toEventLiveData()

    /**
     * Placed after every property that stopMeeting touches, because observeForever calls the
     * observer at once if the stream already holds a value, which would otherwise reach
     * uninitialized fields.
     */
    init {
        // A reported meeting error ends the meeting
        meetingRepository.observeChatMessages().observeForever { error ->
            if (error != null) {
                meetingErrorEvent.postEvent(error)
                // ERROR is set before stopMeeting, which ends by setting CLOSED, so ERROR is
                // always followed by CLOSED.
                meetingRepository.setFilter(ConferenceState.ERROR)
                stopMeeting(userActionDisconnected = false)
            }
        }
    }

    override fun startMeeting() {
        // Only signals the notification mediator through surveyShown.
        surveyShown.postEvent(true)
    }

    /**
     * These three methods only post a ConnectionState for the notification mediator. postValue
     * delivers later on the main thread, and when several posts come in quickly, only the last one
     * is seen.
     */
    override fun finishMeeting() {
        connectionStatus.postValue(ConnectionState.SUSPENDED)
    }

    override fun clearState() {
        connectionStatus.postValue(ConnectionState.STARTED)
    }

    override fun disconnect() {
        connectionStatus.postValue(ConnectionState.NOT_SUPPORTED)
    }

    override fun clearSurvey() {
        meetingRepository.onPause()
    }

    override fun clearEvents() {
        meetingRepository.onResume()
    }

    override fun isHost(): Boolean {
        return meetingRepository.isHost
    }

    /** True while the conference state is one of the in-meeting states. */
    override fun isActive(): Boolean = conferenceState.value?.let(ActiveStateFilter) ?: false

    override fun isSurveyInMeetingShown(): Boolean {
        return meetingRepository.isSurveyInMeetingShown
    }

    override fun setPageIndex(position: Int) {
        meetingRepository.setSpeakerVolume(position)
    }

    override fun getPageState(): LiveData<VideoData> {
        return meetingRepository.observeCurrentUser()
    }

    override fun getPendingState(): LiveData<VideoData?> {
        return meetingRepository.observePinnedParticipants()
    }

    override fun getRoomState(participantId: Long): LiveData<VideoData> {
        return meetingRepository.getParticipantById(participantId)
    }

    override fun setFinishedCode(code: String) {
        meetingRepository.setPassword(code)
    }

    override fun getStateFlag(): LiveData<VideoData?> {
        return meetingRepository.observeCurrentParticipant()
    }

    override fun getErrorFlag(): LiveData<MediaStats?> {
        return meetingRepository.observeMeetingTimer()
    }

    override fun getFlagState(): LiveData<Boolean> {
        return meetingRepository.observeMuteAllState()
    }

    /**
     * The repository is updated first, and messages are cleared only when the flag turns on, never
     * when it turns off.
     */
    override suspend fun setRecordingFlag(isRecording: Boolean) {
        meetingRepository.setScreenSharing(isRecording)
        if (isRecording) {
            callConnectionRepository.clearMessages()
        }
    }

    override fun setRoomId(roomId: Long) {
        meetingRepository.setActiveSpeaker(roomId)
    }

    override fun getParticipantsPage(): LiveData<Collection<VideoData>> {
        return meetingRepository.observeActiveParticipants()
    }

    override fun getParticipantsByPage(position: Int): LiveData<Collection<VideoData>?> {
        return meetingRepository.observeTabs(position)
    }

    override fun getVisibleState(): LiveData<Boolean> {
        return meetingRepository.observeOnlineStatus()
    }

    override fun setReady(isReady: Boolean) {
        meetingRepository.setSharingEnabled(isReady)
    }

    override fun clearRoom() {
        meetingRepository.resetMeeting()
    }

    override fun getIds(): LiveData<List<Long>> {
        return meetingRepository.observeParticipantIds()
    }

    /**
     * An analytics event records the reaction's value before the repository receives it.
     */
    override fun setJoinState(reaction: EmojiReaction2) {
        Analytics.logEvent("Mobile App - Meeting - Send reaction") {
            putString("reaction", reaction.value)
        }
        meetingRepository.setSharingPermission(reaction)
    }

    override fun getIdList(): LiveData<List<Long>> {
        return meetingRepository.observeSelectedParticipants()
    }

    override fun setVolumeMuted(muted: Boolean) {
        meetingRepository.setMicrophoneMuted(muted)
    }

    override fun clearMeeting() {
        meetingRepository.onCallStarted()
    }

    override fun getOpenState(): LiveData<Boolean> {
        return meetingRepository.observeRaisedHands()
    }

    override fun getParticipantsState(): LiveData<TypedValue?> {
        return callConnectionRepository.observeMessages()
    }

    override fun getLiveState(): LiveData<MeetingStats> {
        return meetingRepository.observeLayout()
    }

    override fun getEventState(): LiveData<Event<EmojiReaction>> {
        return errorState
    }

    override fun getEventResult(): LiveData<Event<MeetingErrorWithDetails>> {
        return pageState
    }

    override fun getResultState(): LiveData<Event<Boolean>> {
        return successState
    }

    override fun getNotifications(): LiveData<Collection<Attendee>> {
        return meetingRepository.observeRemoteStreams()
    }

    /**
     * The order matters: the mediator is reset and the error cleared before the new connection
     * starts, so nothing from an earlier meeting shows up during CONNECTING.
     */
    override fun addListener(result: MeetingJoinResult) {
        meetingUiController.reset()
        meetingRepository.setFilter(ConferenceState.CONNECTING)
        meetingErrorEvent.postValue(Event(null))
        val meetingCode = result.meetingJoinInfo.meetingCode
        // micMute becomes the inverse of isJoined, so a result with isJoined false gives micMute
        // true.
        val meetingSecuritySettings = storageRepository.getCallSecurity().apply {
            this.micMute = !result.isJoined
        }
        callConnectionRepository.sendMessage(meetingCode, listener)
        meetingRepository.applyConfiguration(
            result.meetingJoinInfo,
            result.attendantConnectionInfo,
            meetingSecuritySettings
        )
    }

    override fun quitMeeting(userActionDisconnected: Boolean) {
        stopMeeting(userActionDisconnected)
    }

    override fun getMessages(): LiveData<List<Event<MeetingNotification>>> {
        return meetingUiController
    }

    override fun getConferenceEvents(): LiveData<MeetingJoinInfo?> {
        return meetingRepository.observeActiveSpeaker()
    }

    /**
     * Every throwable is logged, but a cancellation stops there with no state change; on the JVM,
     * coroutine cancellation uses this same exception class.
     */
    private fun setMeetingError(throwable: Throwable) {
        logger.e("setMeetingError", throwable)
        if (throwable is CancellationException) {
            return
        }
        // IOException maps to NO_INTERNET, both meeting exception types carry their own error, and
        // anything else becomes SERVER_ERROR.
        val meetingError: MeetingError = when (throwable) {
            is IOException -> MeetingError(MeetingError.MeetingErrorType.NO_INTERNET)
            is AttendantException -> throwable.meetingError
            is MeetingException -> throwable.meetingError
            else -> MeetingError(MeetingError.MeetingErrorType.SERVER_ERROR)
        }
        meetingErrorEvent.postEvent(meetingError)
        meetingRepository.setFilter(ConferenceState.ERROR)
        stopMeeting(userActionDisconnected = false)
    }

    override fun getEnabledState(): LiveData<Boolean> {
        return messageStore
    }

    override fun getMeetingState(): LiveData<Attendee?> {
        // Each call builds a new mapped stream that emits the current user's attendee from the
        // remote streams, or null when none is marked.
        return meetingRepository.observeRemoteStreams().mapTo(FirstActiveParticipantFinder)
    }

    override fun setError(exception: Throwable) {
        setMeetingError(exception)
    }

    /**
     * Any failure other than cancellation is posted to pageState with code 3 rather than thrown
     * to the caller.
     */
    override suspend fun joinRoom(roomName: String?, password: String?) {
        try {
            meetingApiRepository.joinWithPasscode(roomName, password)
            // Runs only when joinWithPasscode returns without throwing.
            meetingRepository.requestPermission(password)
        } catch (exc: CancellationException) {
            // Rethrown so that the coroutine's cancellation propagates instead of being posted as
            // a join failure.
            throw exc
        } catch (exc: Exception) {
            exc.printStackTrace()
            pageState.postValue(Event(MeetingErrorWithDetails(3, exc, null)))
        }
    }

    /**
     * This is the shared teardown for quitMeeting, setError and the error observer, and every step
     * after the user-action branch always runs.
     */
    private fun stopMeeting(userActionDisconnected: Boolean) {
        logger.d("stopping meeting")
        if (userActionDisconnected) {
            // Read from the stream's current value, so it is null when no join info has arrived
            // yet, and that null is still posted.
            val meetingCode = meetingRepository.observeActiveSpeaker().value?.meetingCode
            finishedMeetingCode.postValue(meetingCode)
            meetingCode?.let {
                // Launched in GlobalScope on the IO dispatcher, so stopMeeting returns without
                // waiting and the call is not tied to this object's lifetime.
                GlobalScope.launch(Dispatchers.IO) {
                    meetingApiRepository.joinMeeting(meetingCode)
                }
            }
        }
        callConnectionRepository.markAllRead()
        // Posts the repository's rating data before quitting, and attachContext later prefers this
        // posted value.
        callRatingData.postEvent(meetingRepository.callRatingData)
        meetingRepository.quitMeeting(userActionDisconnected)
        meetingRepository.setFilter(ConferenceState.CLOSED)
        meetingRepository.setMessageFilter(null)
        meetingUiController.cancelJoinRequestsTimer()
        // Unlike the postValue calls elsewhere, setValue must run on the main thread, so every
        // path into stopMeeting must run there too.
        joinRequestState.value = JoinRequestState(false, false, null)
    }

    override fun attachContext(context: Context) {
        // Fetches the log file and resets the logs; a null file is still tolerated in the log
        // line.
        val file = LoggerFactory.getLogsFileAndReset(context)
        logger.d("Schedule logs upload ${file?.getName()}")
        // Prefers the rating posted by stopMeeting and falls back to the repository's data when
        // nothing has been posted yet.
        val data = callRatingData.value?.peekContent() ?: meetingRepository.callRatingData
        storageRepository.submitRating(context, file, data, meetingRepository.observeLocalState().value)
    }

}
