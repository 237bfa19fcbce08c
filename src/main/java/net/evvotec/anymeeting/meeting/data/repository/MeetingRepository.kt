/*
 * Adapts a set of meeting managers to the domain repository interface used by the UI layer. Most
 * members take a manager's flow, pass it through a mapper and expose it as LiveData via
 * asLiveData, which collects only while the LiveData has active observers. Commands go the other
 * way and are forwarded unchanged or lightly converted into manager calls. Shared state kept here
 * is the current session in isHostFlow, the raw meeting info in meetingInfoFlow and the pending
 * background-pause job in connectionJob. setMeetingInfo must run first to connect and set the host
 * flag. quitMeeting clears that state again.
 */
package net.evvotec.anymeeting.meeting.data.repository

import android.content.Intent
import android.util.Size
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.evvotec.anymeeting.common.data.model.CallRatingData
import net.evvotec.anymeeting.extensions.livedata.distinctUntilChanged
import net.evvotec.anymeeting.extensions.livedata.toBoolean
import net.evvotec.anymeeting.extensions.livedata.toPair
import net.evvotec.anymeeting.janus.data.model.analytics.MeetingStats
import net.evvotec.anymeeting.janus.data.model.errors.EndingMeetingReason
import net.evvotec.anymeeting.janus.data.model.meeting.VideoCodecType
import net.evvotec.anymeeting.janus.data.model.node.message.notes.data.NotesRecipient
import net.evvotec.anymeeting.janus.data.model.peer.PauseReason
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import net.evvotec.anymeeting.janus.data.model.settings.BandwidthLimitMode
import net.evvotec.anymeeting.janus.data.model.settings.DenoiseLevel
import net.evvotec.anymeeting.janus.data.model.settings.VideoQuality
import net.evvotec.anymeeting.meeting.data.datasource.hardware.CameraApi
import net.evvotec.anymeeting.meeting.data.model.mapper.MeetingChatDataMapper
import net.evvotec.anymeeting.meeting.domain.exceptions.MeetingError
import net.evvotec.anymeeting.meeting.domain.exceptions.RequestError
import net.evvotec.anymeeting.meeting.domain.model.annotation.AnnotationState
import net.evvotec.anymeeting.meeting.domain.model.annotation.DrawEvent
import net.evvotec.anymeeting.meeting.domain.model.attendee.Attendee
import net.evvotec.anymeeting.meeting.domain.model.chat.ChatRecipient
import app.meeting2.ConferenceState
import net.evvotec.anymeeting.meeting.domain.model.conference.ReactionType
import net.evvotec.anymeeting.meeting.domain.model.meetingnotification.AttendeeNotification
import net.evvotec.anymeeting.meeting.domain.model.meetingnotification.MeetingNotification
import net.evvotec.anymeeting.meeting.domain.model.video.VideoMode
import net.evvotec.logger.Analytics
import okhttp3.internal.toLongOrDefault
import analytics.AnalyticsManager
import analytics.StatsManager
import annotation.AnnotationInManager
import annotation.AnnotationOutManager
import annotationdata.AnnotationCommandData
import annotationdata.AnnotationData
import annotationdata.DrawData
import annotationmodel.AnnotationCommand
import annotationmodel.AnnotationEvent
import attendantdata.AttendantData
import attendee.AttendeeManager
import attendee.JoinRequestsManager
import attendeemodel.InvitedAttendee
import attendeemodel.JoinRequest
import audio.AudioManager
import cameramodel.CameraInfo
import capture.ScreenCaptureRequest
import chat.ChatManager
import chatdata.ChatParticipant
import chatdata.ChatRecipientData
import chatmodel.ChatMessage
import chatmodel.UndeliveredMessage
import config.DisplaySettings
import config.E2eeState
import config.MeetingFeatures
import config.MeetingSession
import config.QualitySettings
import config.SessionSettings
import config.VideoProfile
import config.VideoSettings
import emoji.EmojiManager
import app.livedata3.Event
import firebase.FirebaseInfo
import mapper.AnnotationDataMapper
import mapper.ApiDataMapper
import mapper.HardwareDataMapper
import mapper.SocketMapper
import media.MediaManager
import meeting.MeetingManager
import meetingmodel.AttendantInfo
import meetingmodel.EmojiReaction
import meetingmodel.MeetingInfo
import meetingmodel.MeetingPreferences
import meetingmodel.MuteAction
import meetingmodel.ScreenShareNotification
import meetingmodel.VideoData
import notes.NotesManager
import screenshare.ScreenShareInManager
import screenshare.ScreenShareOutManager
import sessionmodel.E2eeAvailability
import sessionmodel.MeetingSettings
import settings.E2eeManager
import settings.NetworkManager
import settings.SettingsManager
import stats.NetworkStats
import stream.VideoSize
import subscriber.SubscriberConfigManager
import video.VideoInManager
import video.VideoOutManager
import video.VideoPreviewManager

/**
 * Holds no meeting logic of its own, only references to managers, mappers and the camera API, plus
 * three pieces of mutable state. Each getter that returns a fresh asLiveData call creates a new,
 * independent collection, so callers should keep the returned instance rather than call the getter
 * repeatedly.
 */
class MeetingRepository(
    private val meetingManager: MeetingManager,
    private val mediaManager: MediaManager,
    private val audioManager: AudioManager,
    private val videoPreviewManager: VideoPreviewManager,
    private val videoOutManager: VideoOutManager,
    private val videoInManager: VideoInManager,
    private val screenShareInManager: ScreenShareInManager,
    private val screenShareOutManager: ScreenShareOutManager,
    private val annotationOutManager: AnnotationOutManager,
    private val annotationInManager: AnnotationInManager,
    private val settingsManager: SettingsManager,
    private val e2eeManager: E2eeManager,
    private val attendeeManager: AttendeeManager,
    private val subscriberConfigManager: SubscriberConfigManager,
    private val joinRequestsManager: JoinRequestsManager,
    private val notesManager: NotesManager,
    private val chatManager: ChatManager,
    private val emojiManager: EmojiManager,
    private val analyticsManager: AnalyticsManager,
    private val statsManager: StatsManager,
    private val networkManager: NetworkManager,
    private val cameraApi: CameraApi,
    private val apiDataMapper: ApiDataMapper,
    private val annotationDataMapper: AnnotationDataMapper,
    private val hardwareDataMapper: HardwareDataMapper,
    private val socketMapper: SocketMapper,
    private val meetingChatDataMapper: MeetingChatDataMapper
) : domain.MeetingRepository {
    /**
     * Pending job launched by onMeetingVisible that pauses or resumes outgoing video. A new call
     * cancels it first, so only the most recent visibility change takes effect.
     */
    private var connectionJob: Job? = null
    /**
     * Despite its name this holds the whole MeetingSession built in setMeetingInfo. It is null
     * before that call, after quitMeeting, or when the meeting info had no meetingId.
     */
    private val isHostFlow: MutableStateFlow<MeetingSession?> = MutableStateFlow(null)
    /**
     * Synchronous snapshot: false whenever no session is held, so callers before setMeetingInfo
     * always see a non-host.
     */
    override val isHost: Boolean get() = isHostFlow.value?.isHost ?: false

    override val bandwidthLimitModeLive: LiveData<BandwidthLimitMode> =
        networkManager.bandwidthLimitMode.asLiveData()

    override val upLinkBandwidthLiveData: LiveData<BandwidthLimitMode> =
        networkManager.upLinkBandwidthMode.asLiveData()

    private val meetingInfoFlow: MutableStateFlow<MeetingInfo?> = MutableStateFlow(null)
    /**
     * combine emits only after all four sources have emitted once, then re-maps on every change of
     * any of them. Until setMeetingInfo runs, and again after quitMeeting, the mapper receives a
     * null meeting info.
     */
    override val meetingInfo: LiveData<MeetingInfo> =
        combine(
            meetingInfoFlow,
            settingsManager.meetingSettings,
            settingsManager.motdSettings,
            settingsManager.brandingSettings
        ) { meetingInfo, meetingSettings, motdSettings, brandingSettings ->
            apiDataMapper.mapMeetingInfo(meetingInfo, meetingSettings, motdSettings, brandingSettings)
        }.asLiveData()

    override val attendeesLive: LiveData<Collection<Attendee>> =
        attendeeManager.attendees.map { socketMapper.mapAttendees(it) }.asLiveData()

    override val invitedAttendeesLive: LiveData<Collection<InvitedAttendee>> =
        attendeeManager.invitedAttendees.map { socketMapper.mapInvitedAttendees(it) }.asLiveData()

    override val chatMessagesLive: LiveData<List<ChatMessage>> =
        chatManager.messages.map { meetingChatDataMapper.mapMessages(it) }.asLiveData()

    override val undeliveredMessagesLive: LiveData<List<UndeliveredMessage>> =
        chatManager.undeliveredMessages.map { meetingChatDataMapper.mapUndeliveredMessages(it) }.asLiveData()

    override val attendeeJoinRequests: LiveData<Collection<JoinRequest>> =
        joinRequestsManager.joinRequests.map { socketMapper.mapJoinRequests(it) }.onEach {
        }.asLiveData()

    /**
     * Typed as MutableLiveData so that setConferenceState can post into the same object. Observers
     * of conferenceStateLive therefore see both states mapped from the meeting manager and states
     * posted locally.
     */
    private val conferenceConnectionState: MutableLiveData<ConferenceState> =
        meetingManager.getConferenceState().map { apiDataMapper.mapConferenceState(it) }
            .asLiveData()
            .distinctUntilChanged { it }

    override val conferenceStateLive: LiveData<ConferenceState> get() = conferenceConnectionState

    override val micMutedLive: LiveData<Boolean> =
        mediaManager.audioMuted.asLiveData().toBoolean()

    /**
     * Combines media initialisation with the audio peer state through the mapper. It is exposed by
     * getConnectionInitialized, which differs from connectionInitLive because that one looks at
     * the audio peer state alone.
     */
    private val connectionInitState = combine(
        mediaManager.initialized,
        audioManager.peerState,
        apiDataMapper::mapConnectionInitState
    )

    /**
     * True only while the audio peer is exactly CONNECTED. Any other peer state maps to false,
     * regardless of whether media has been initialised.
     */
    override val connectionInitLive: LiveData<Boolean> =
        audioManager.peerState.map { it == RtcPeerState.CONNECTED }.asLiveData()

    override val videoPreviewLive: LiveData<MeetingPreferences> =
        settingsManager.preferences.map { apiDataMapper.mapPreferences(it) }.asLiveData()

    override val screenShareReadyLive: LiveData<DisplaySettings> = settingsManager.displaySettings.asLiveData()

    override val gridPageEvent: LiveData<Event<Pair<Int, Int>>> =
        videoInManager.pageEvents.asLiveData().toPair { Event(it) }

    /**
     * True while an outgoing screen-share stream exists. distinctUntilChanged suppresses repeat
     * emissions when the stream object changes but stays non-null, for example on a state update.
     */
    override val screenShareLive: LiveData<Boolean> = screenShareOutManager.stream
        .map { it != null }
        .distinctUntilChanged()
        .asLiveData()

    override val annotationStateLive: LiveData<Boolean> =
        settingsManager.annotationEnabled.asLiveData()
    /**
     * mapNotNull drops annotations the mapper cannot turn into an event, so observers only receive
     * recognised events.
     */
    override val drawEventFlow: LiveData<AnnotationEvent> =
        annotationInManager.annotations
            .mapNotNull { annotationDataMapper.mapAnnotationEvent(it) }
            .asLiveData()

    override fun getEmojiReaction(): LiveData<EmojiReaction> =
        emojiManager.emojiReactions.mapNotNull { socketMapper.mapEmojiReaction(it) }.asLiveData()

    override fun getScreenShareInNotification(): LiveData<Event<ScreenShareNotification>> =
        screenShareInManager.screenShareEvents.map { Event(socketMapper.mapScreenShareNotification(it)) }
            .asLiveData()

    /**
     * Converts the Android Size into the manager's VideoSize with the same width and height, for
     * example 1280x720 gives VideoSize(1280, 720).
     */
    override suspend fun setVideoSize(size: Size) {
        settingsManager.setVideoSize(VideoSize(size.width, size.height))
    }

    override fun getChatRecipient(): LiveData<ChatRecipient> =
        chatManager.chatRecipient.map { socketMapper.mapChatRecipient(it) }.asLiveData()

    /**
     * A getter, so each access builds a new combined LiveData. It emits once attendees, enabled
     * and supported have all produced a value, then again on every change of any of them.
     */
    override val e2eeAvailability: LiveData<E2eeAvailability>
        get() = combine(
            attendeeManager.attendees,
            e2eeManager.enabled,
            e2eeManager.supported
        ) { attendees, enabled, supported ->
            E2eeAvailability(attendees, enabled, supported)
        }.asLiveData()

    override fun setVideoPreviewEnabled(enabled: Boolean) {
        // Prefer a front camera if there is one
        val camera = getCameras().maxByOrNull { it.isFront }
        // A null camera id is passed through when the device reports no cameras.
        videoPreviewManager.setEnabled(enabled, camera?.id)
    }

    override suspend fun setSelfViewHidden(hidden: Boolean) {
        settingsManager.setSelfViewHidden(hidden)
    }

    /**
     * Re-emits the local video data whenever the stream, its state or the uplink bandwidth mode
     * changes, after all three have emitted at least once.
     */
    override fun getVideoOutData(): LiveData<VideoData> =
        combine(
            videoOutManager.stream,
            videoOutManager.videoState,
            networkManager.upLinkBandwidthMode,
            socketMapper::mapLocalVideoData
        ).asLiveData()

    override suspend fun removeAttendee(attendeeId: String) {
        attendeeManager.removeAttendee(attendeeId)
    }

    override suspend fun resetSettings() {
        settingsManager.resetSettings()
    }

    override fun setMeetingInfo(info: MeetingInfo, attendantInfo: AttendantInfo, settings: MeetingSettings) {
        // A session is built only when meetingId is non-null. Without it nothing is connected and
        // isHostFlow is cleared below.
        val session = info.meetingId?.let { meetingId ->
            AttendantData(
                attendantInfo.attendeeId.toLongOrDefault(0L),
                attendantInfo.userId?.toLongOrNull(),
                attendantInfo.name,
                Regex("\\s").replace(attendantInfo.token, "+"),
                attendantInfo.email,
                attendantInfo.role,
                attendantInfo.avatarUrl,
                attendantInfo.isGuest,
                attendantInfo.isPresenter
            ).let { attendant ->
                MeetingSession(
                    meetingId,
                    info.meetingName,
                    attendantInfo.role == "host",
                    attendantInfo.isRegistered,
                    attendant
                )
            }
        }
        if (session != null) {
            // Feature flags are taken straight from the meeting settings in a fixed order: chat,
            // private chat, notes, reactions.
            val features = MeetingFeatures(
                settings.chatEnabled,
                settings.privateChatEnabled,
                settings.notesEnabled,
                settings.reactionsEnabled
            )
            // The fourth argument is the inverse of the host flag, so it is false for hosts and
            // true for everyone else. Webinar mode comes from the meeting info rather than the
            // settings.
            val videoSettings = VideoSettings(
                settings.sendQuality,
                settings.receiveQuality,
                settings.simulcastEnabled,
                !session.isHost,
                settings.maxVideoStreams,
                info.isWebinar,
                settings.videoProfile
            )
            // Meeting info, analytics, video settings and features are all set before
            // meetingManager.connect. They are therefore already in place when the connection
            // starts.
            meetingInfoFlow.value = info
            // A new MeetingStats instance is created on each call.
            MeetingStats().onMeetingStarted(features, session.meetingId, info.meetingName)
            Analytics.setIsHost(session.isHost)
            settingsManager.applyVideoSettings(videoSettings)
            settingsManager.applyMeetingFeatures(features)
            meetingManager.connect(session)
        }
        // Runs for both outcomes. A call without a meetingId therefore clears any earlier session
        // and isHost becomes false, while meetingInfoFlow keeps its previous value.
        isHostFlow.value = session
    }

    override fun getCameras(): List<CameraInfo> {
        // Device list is queried once, and its size decides the naming for every camera.
        val cameras = cameraApi.getCameraDevices()
        return cameras.map { camera ->
            val name = if (camera.isFront) "Front" else "Back" + (if (cameras.size > 2) " ${camera.id}" else "")
            CameraInfo(camera.id, camera.isFront, name)
        }
    }

    /**
     * The mapper may return null for an error, and the second step drops those, so observers only
     * receive errors that could be mapped.
     */
    override fun getRequestError(): LiveData<RequestError> =
        meetingManager.requestErrors
            .map { socketMapper.mapRequestError(it) }
            .mapNotNull { it }
            .asLiveData()

    override fun getMuteAction(): LiveData<MuteAction> =
        attendeeManager.muteRequests.map { socketMapper.mapMuteAction(it) }.asLiveData()

    override suspend fun setMirrorEnabled(enabled: Boolean) {
        settingsManager.setMirrorEnabled(enabled)
    }

    /**
     * Emits null while no outgoing screen share exists, otherwise the stream's peer state.
     */
    override fun getScreenShareOutState(): LiveData<RtcPeerState?> =
        screenShareOutManager.stream.map { it?.state }.asLiveData()

    override fun getActiveTalkerVideoData(): LiveData<VideoData> =
        videoInManager.activeTalkerStream.map { apiDataMapper.mapVideoData(it) }.asLiveData()

    override suspend fun setEncryptionKey(key: String, keyId: String) {
        e2eeManager.setEncryptionKey(key, keyId)
    }

    override fun sendAnnotation(event: AnnotationEvent) {
        // Converts the domain event into the wire data type. Commands carry their command and
        // payload, while draw events carry coordinates, style and tool.
        val data: AnnotationData = when (event) {
            is AnnotationCommand -> AnnotationCommandData(event.command, event.payload)
            is DrawEvent -> DrawData(
                event.x,
                event.y,
                event.color,
                event.strokeWidth,
                event.action == DrawEvent.Action.DOWN,
                event.action == DrawEvent.Action.UP,
                event.action == DrawEvent.Action.MOVE,
                event.tool
            )
        }
        annotationOutManager.send(data)
    }

    override fun getLastReceivedChatMessage(): LiveData<ChatMessage> =
        chatManager.lastReceivedMessage.map { meetingChatDataMapper.mapMessage(it) }.asLiveData()

    override fun getVideoMode(): LiveData<VideoMode> =
        mediaManager.videoMode.map { socketMapper.mapVideoMode(it) }.asLiveData()

    override suspend fun muteAllAttendees() {
        attendeeManager.muteAll()
    }

    override fun getAttendeeNotification(): LiveData<AttendeeNotification> =
        attendeeManager.notifications.map { socketMapper.mapAttendeeNotification(it) }.asLiveData()

    /**
     * Each clear notification becomes a fresh Event(true) whatever the emitted value, so observers
     * consume it once.
     */
    override fun getClearChatNotifyEvent(): LiveData<Event<Boolean>> =
        chatManager.chatCleared.map { Event(true) }.asLiveData()

    override suspend fun setLobbyEnabled(enabled: Boolean) {
        joinRequestsManager.setLobbyEnabled(enabled)
    }

    override suspend fun setDisplaySettings(settings: DisplaySettings) {
        settingsManager.setDisplaySettings(settings)
    }

    override suspend fun clearChat() {
        chatManager.clearChat()
    }

    override suspend fun setUserName(name: String) {
        settingsManager.setUserName(name)
    }

    override fun getMicMuted(): LiveData<Boolean> =
        audioManager.micMuted.map { hardwareDataMapper.mapMicMuted(it) }.asLiveData()

    override suspend fun startAnnotation(id: String) {
        annotationOutManager.start(id)
    }

    override suspend fun disableE2ee() {
        e2eeManager.disable()
    }

    override fun getCallRatingData(): CallRatingData? {
        // Returns null unless the stats data, its meetingId and its sessionId are all present.
        // Other fields are passed through, and the host flag again requires the role to equal
        // "host" exactly.
        val ratingInfo = statsManager.getCallRatingData() ?: return null
        val meetingId = ratingInfo.meetingId ?: return null
        val sessionId = ratingInfo.sessionId ?: return null
        return CallRatingData(
            ratingInfo.userId,
            meetingId,
            ratingInfo.attendeeId,
            ratingInfo.callId,
            sessionId,
            ratingInfo.duration,
            ratingInfo.role == "host",
            ratingInfo.platform,
            ratingInfo.networkType,
            ratingInfo.appVersion,
            ratingInfo.codec
        )
    }

    /**
     * Each page number gives its own LiveData, with every stream on that page mapped to VideoData.
     */
    override fun getVideoInPagedData(page: Int): LiveData<Collection<VideoData>> =
        videoInManager.pagedStreams(page).map { streams -> streams.map { apiDataMapper.mapVideoData(it) } }
            .asLiveData()

    override suspend fun acceptJoinRequest(requestId: String, attendeeId: String) {
        joinRequestsManager.acceptJoinRequest(requestId, attendeeId)
    }

    override suspend fun verifyEncryptionKey(key: String) {
        e2eeManager.verifyEncryptionKey(key)
    }

    override suspend fun onMeetingVisible(isVisible: Boolean) {
        // Analytics are told about every visibility change first, before any pause or resume is
        // scheduled.
        analyticsManager.onMeetingVisibilityChanged(isVisible)
        // Going visible resumes video out at once, while going hidden waits 3000 ms before pausing
        // it. If the meeting becomes visible again within those 3000 ms, the hidden call's job is
        // cancelled below and video out is never paused.
        val delayMillis = if (isVisible) 0L else 3000L
        // Cancelling the previous job stops a pending background pause from firing after a newer
        // visibility change.
        connectionJob?.cancel()
        // Speaker is switched on only when becoming visible and when the mapper says it should be.
        // Hiding never switches it off here.
        if (isVisible && hardwareDataMapper.shouldEnableSpeaker()) {
            audioManager.setSpeakerEnabled(true)
        }
        // launch runs inside the withContext scope, which waits for its children. This call
        // therefore stays suspended until the job finishes or is cancelled, up to 3000 ms when
        // hidden, and video out is paused or resumed on the main dispatcher.
        withContext(Dispatchers.Main) {
            connectionJob = launch {
                delay(delayMillis)
                pauseVideoOut(!isVisible, PauseReason.BACKGROUND)
            }
        }
    }

    /**
     * A getter, so every access maps the annotation state into a new LiveData.
     */
    override val annotationConnectionState: LiveData<AnnotationState>
        get() = annotationOutManager.getState().map { annotationDataMapper.mapAnnotationState(it) }.asLiveData()

    override suspend fun rejectJoinRequest(requestId: String, attendeeId: String) {
        joinRequestsManager.rejectJoinRequest(requestId, attendeeId)
    }

    /**
     * Same combination as getVideoOutData, but taken from the preview manager's stream and state.
     */
    override fun getVideoPreviewData(): LiveData<VideoData> =
        combine(
            videoPreviewManager.stream,
            videoPreviewManager.videoState,
            networkManager.upLinkBandwidthMode,
            socketMapper::mapLocalVideoData
        ).asLiveData()

    override suspend fun setVideoMode(mode: VideoMode) {
        // Converts between the two VideoMode enums by position, so both must list their constants
        // in the same order. An ordinal beyond the target enum's size throws
        // ArrayIndexOutOfBoundsException.
        mediaManager.setVideoMode(net.evvotec.anymeeting.janus.data.model.pager.VideoMode.values()[mode.ordinal])
    }

    override suspend fun acceptAllJoinRequests() {
        joinRequestsManager.acceptAllJoinRequests()
    }

    override fun getIsHost(): LiveData<Boolean> =
        isHostFlow.map { it?.isHost ?: false }.asLiveData()

    override fun getPrimaryScreenShareData(): LiveData<VideoData> =
        screenShareInManager.primaryStream.map { apiDataMapper.mapVideoData(it) }.asLiveData()

    override fun getVideoInData(): LiveData<Collection<VideoData>> =
        videoInManager.streams.map { streams -> streams.map { apiDataMapper.mapVideoData(it) } }.asLiveData()

    override fun getRecordingStatus(): LiveData<Boolean> =
        settingsManager.recordingStatus.map { it.isRecording }.asLiveData()

    override fun setChatRecipient(recipient: ChatRecipient?) {
        // A null recipient is passed through as null. Otherwise only the recipient's id and name
        // are copied into the manager's type.
        chatManager.setChatRecipient(recipient?.let { ChatRecipientData(it.id, it.name) })
    }

    override fun quitMeeting(isEnded: Boolean) {
        // Tells the manager first, then drops the local session and meeting info. isHost reads
        // false, and the meetingInfo LiveData re-maps with a null info.
        meetingManager.quitMeeting(isEnded)
        meetingInfoFlow.value = null
        isHostFlow.value = null
    }

    override suspend fun sendChatMessage(text: String, recipient: ChatRecipient?) {
        // The mapper builds the outgoing message from the text and optional recipient before the
        // chat manager sends it.
        chatManager.sendMessage(meetingChatDataMapper.createMessage(text, recipient))
    }

    override fun getMeetingError(): LiveData<MeetingError> =
        meetingManager.meetingErrors.map { socketMapper.mapMeetingError(it) }.asLiveData()

    override fun getFirebaseInfo(): LiveData<FirebaseInfo> =
        notesManager.firebaseData.map { apiDataMapper.mapFirebaseInfo(it) }.asLiveData()

    /**
     * Video out counts as muted exactly when no camera id is set.
     */
    override fun getVideoOutMuted(): LiveData<Boolean> =
        videoOutManager.cameraId.map { it == null }.asLiveData()

    override fun getScreenShareData(id: Long): LiveData<VideoData?> =
        screenShareInManager.streams.map { streams ->
            streams.firstOrNull { it.userId == id }?.let { apiDataMapper.mapVideoData(it) }
        }.asLiveData()

    override suspend fun muteAttendee(attendeeId: String) {
        attendeeManager.muteAttendee(attendeeId)
    }

    override fun isPrivateChatFeatureEnabled(): LiveData<Boolean> =
        settingsManager.privateChatFeatureEnabled.map { it == true }.asLiveData()

    override fun getVideoDisableNotification(): LiveData<MeetingNotification> =
        mediaManager.videoDisableReasons.mapNotNull { socketMapper.mapVideoDisableNotification(it) }.asLiveData()

    override fun startScreenShare(intent: Intent, withAudio: Boolean) {
        // The capture intent and the audio flag are wrapped in a single request for the outgoing
        // screen-share manager.
        screenShareOutManager.start(ScreenCaptureRequest(intent, withAudio))
    }

    override suspend fun setNotesRecipient(recipient: NotesRecipient) {
        notesManager.setRecipient(recipient)
    }

    override fun setCurrentPage(page: Int) {
        videoInManager.setCurrentPage(page)
    }

    override fun getVideoInAvailable(): LiveData<Boolean> = videoInManager.active.asLiveData()

    /**
     * Synchronous snapshot of the current profile, not a stream.
     */
    override fun getVideoPreviewProfile(): VideoProfile = videoPreviewManager.videoProfile.value

    override fun trackScreen(name: String) {
        analyticsManager.trackScreen(name)
    }

    override fun getDenoiseLevel(): LiveData<DenoiseLevel> = settingsManager.denoiseLevel.asLiveData()

    override suspend fun isJoinRequestPending(requestId: String): Boolean =
        joinRequestsManager.isJoinRequestPending(requestId)

    override fun setStatsEnabled(enabled: Boolean) {
        settingsManager.setStatsEnabled(enabled)
    }

    override fun setVideoOutCamera(cameraId: String) {
        // The camera is looked up in a freshly queried device list on each call. Whatever the
        // mapper finds for the id is passed along with it.
        videoOutManager.setCamera(cameraId, hardwareDataMapper.findCamera(cameraId, cameraApi.getCameraDevices()))
    }

    override fun getGridSize(): LiveData<Int> = settingsManager.gridSize.asLiveData()

    /**
     * Reads the current recording status synchronously, unlike getRecordingStatus, which streams
     * it.
     */
    override fun isRecording(): Boolean = settingsManager.recordingStatus.value.isRecording

    override fun getJoinRequestNotification(): LiveData<String> =
        joinRequestsManager.joinRequestNotification.asLiveData()

    override fun setDenoiseLevel(level: DenoiseLevel) {
        settingsManager.setDenoiseLevel(level)
    }

    override fun markMessagesRead() {
        chatManager.markMessagesRead()
    }

    override fun getE2eeState(): LiveData<E2eeState> = e2eeManager.state.asLiveData()

    override fun clearAnnotations() {
        annotationOutManager.clear()
    }

    override fun setReactionTarget(id: Long) {
        emojiManager.setReactionTarget(id)
    }

    override fun getE2eeKeyMismatch(): LiveData<Boolean> = e2eeManager.keyMismatch.asLiveData()

    /**
     * Suspends until sessionSettings has emitted one value, then returns that value and stops
     * collecting.
     */
    override suspend fun getSessionSettings(): SessionSettings = settingsManager.sessionSettings.first()

    override fun getPageSize(): Int = settingsManager.pageSize.value

    override fun getE2eeActive(): LiveData<Boolean> = e2eeManager.active.asLiveData()

    override fun getVideoQuality(): LiveData<VideoQuality> = settingsManager.videoQuality.asLiveData()

    override fun getVideoPreviewCameraId(): String? = videoPreviewManager.cameraId.value

    /**
     * Reads the same source as getVideoInAvailable.
     */
    override fun getVideoInActive(): LiveData<Boolean> = videoInManager.active.asLiveData()

    override fun setCallRating(rating: Int) {
        analyticsManager.setCallRating(rating)
    }

    override fun clearJoinRequests() {
        joinRequestsManager.clearJoinRequests()
    }

    override fun setVideoPreviewCamera(cameraId: String) {
        // Same lookup as setVideoOutCamera, but applied to the preview manager.
        videoPreviewManager.setCamera(cameraId, hardwareDataMapper.findCamera(cameraId, cameraApi.getCameraDevices()))
    }

    override fun restoreSettings() {
        settingsManager.restoreSettings()
    }

    override fun setVideoPreviewProfile(profile: VideoProfile) {
        videoPreviewManager.setVideoProfile(profile)
    }

    override fun setAudioOnly(audioOnly: Boolean) {
        mediaManager.setAudioOnly(audioOnly)
    }

    override fun getVideoOutCameraId(): String? = videoOutManager.cameraId.value

    override fun getScreenShareInPaused(): LiveData<Boolean> = screenShareInManager.paused.asLiveData()

    override fun getNotesRecipient(): LiveData<NotesRecipient> = notesManager.recipient.asLiveData()

    override fun setConferenceState(state: ConferenceState) {
        // postValue hands the value to the main thread. If several posts happen before it runs,
        // only the last one is delivered, and a later emission from the meeting manager replaces
        // it.
        conferenceConnectionState.postValue(state)
    }

    override fun getChatParticipants(): LiveData<List<ChatParticipant>> = chatManager.participants.asLiveData()

    override fun pauseScreenShareIn(paused: Boolean, pauseReason: PauseReason) {
        screenShareInManager.setPaused(paused, pauseReason)
    }

    override fun getLowBandwidthEnabled(): LiveData<Boolean> = settingsManager.lowBandwidthEnabled.asLiveData()

    override fun getHdVideoEnabled(): LiveData<Boolean> = settingsManager.hdVideoEnabled.asLiveData()

    override fun getHasUnreadMessages(): LiveData<Boolean> = chatManager.hasUnreadMessages.asLiveData()

    override fun setVideoViewSize(size: Size) {
        // Only the width and height of the Size are forwarded.
        subscriberConfigManager.setViewSize(size.width, size.height)
    }

    /**
     * Not part of the interface. onMeetingVisible uses it with PauseReason.BACKGROUND, and callers
     * may also use it with other reasons.
     */
    fun pauseVideoOut(paused: Boolean, pauseReason: PauseReason) {
        videoOutManager.setPaused(paused, pauseReason)
    }

    override fun setVideoOutProfile(profile: VideoProfile) {
        videoOutManager.setVideoProfile(profile)
    }

    override fun setVideoCodec(type: VideoCodecType) {
        settingsManager.setVideoCodec(type)
    }

    override fun switchCamera() {
        videoOutManager.switchCamera()
    }

    override fun setPageSize(size: Int) {
        settingsManager.setPageSize(size)
    }

    override fun getVideoCodec(): LiveData<VideoCodecType> = settingsManager.videoCodec.asLiveData()

    /**
     * Synchronous snapshot of the current compact-mode flag.
     */
    override fun isCompactMode(): Boolean = settingsManager.compactMode.value

    override fun getNetworkStats(): LiveData<NetworkStats> = analyticsManager.networkStats.asLiveData()

    override fun getChatEnabled(): LiveData<Boolean> = chatManager.chatEnabled.asLiveData()

    override fun clearReactions() {
        emojiManager.clearReactions()
    }

    override fun getAnnotationAllowed(): LiveData<Boolean> = annotationOutManager.allowed.asLiveData()

    override fun getEndingMeetingReason(): LiveData<EndingMeetingReason> =
        meetingManager.endingMeetingReason.asLiveData()

    override fun getRaisedHands(): LiveData<List<Long>> = emojiManager.raisedHands.asLiveData()

    override fun selectScreenShare(id: Long) {
        screenShareInManager.selectScreenShare(id)
    }

    override fun getSecurityCode(): LiveData<String> = e2eeManager.securityCode.asLiveData()

    override fun getScreenSharingUsers(): LiveData<List<Long>> = screenShareInManager.sharingUsers.asLiveData()

    override fun setVideoQuality(videoQuality: VideoQuality) {
        settingsManager.setVideoQuality(videoQuality)
    }

    override fun isSurveyInMeetingShown(): Boolean = settingsManager.isSurveyInMeetingShown()

    /**
     * Exposes the combination of media initialisation and audio peer state built in
     * connectionInitState.
     */
    override fun getConnectionInitialized(): LiveData<Boolean> = connectionInitState.asLiveData()

    override fun setVideoInEnabled(enabled: Boolean) {
        videoInManager.setEnabled(enabled)
    }

    override fun getVideoOutActive(): LiveData<Boolean> = videoOutManager.active.asLiveData()

    override fun getReactionsEnabled(): LiveData<Boolean> = emojiManager.reactionsEnabled.asLiveData()

    override fun getQualitySettings(): LiveData<QualitySettings> = settingsManager.qualitySettings.asLiveData()

    override fun clearReactionTarget() {
        // Passing null to setReactionTarget is how the target is cleared.
        emojiManager.setReactionTarget(null)
    }

    override fun deleteMessage(id: Long) {
        chatManager.deleteMessage(id)
    }

    override fun setLowBandwidthEnabled(enabled: Boolean) {
        settingsManager.setLowBandwidthEnabled(enabled)
    }

    override fun setSurveyInMeetingShown() {
        settingsManager.setSurveyInMeetingShown()
    }

    override fun setSpeakerEnabled(enabled: Boolean) {
        audioManager.setSpeakerEnabled(enabled)
    }

    override fun setStreamsPerPage(count: Int) {
        videoInManager.setStreamsPerPage(count)
    }

    override fun setCaptionsEnabled(enabled: Boolean) {
        settingsManager.setCaptionsEnabled(enabled)
    }

    override fun setMicMuted(muted: Boolean) {
        audioManager.setMicMuted(muted)
    }

    override fun stopScreenShare() {
        screenShareOutManager.stop()
    }

    override fun getAudioRouteChanged(): LiveData<Unit> = audioManager.audioRouteChanged.asLiveData()

    override fun getAnnotationActive(): LiveData<Boolean> = annotationOutManager.active.asLiveData()

    override fun setAnnotationVisible(visible: Boolean) {
        annotationInManager.setVisible(visible)
    }

    override fun sendReaction(reaction: ReactionType) {
        // Only the reaction type's value is sent to the emoji manager, not the enum itself.
        emojiManager.sendReaction(reaction.value)
    }

    override fun getCaptionsEnabled(): LiveData<Boolean> = settingsManager.captionsEnabled.asLiveData()

    override fun setMinimized(minimized: Boolean) {
        analyticsManager.setMinimized(minimized)
    }

    override fun setGridSize(size: Int) {
        settingsManager.setGridSize(size)
    }

    override fun pauseVideoIn(paused: Boolean, pauseReason: PauseReason) {
        // The pause reason is forwarded together with the flag, so the video-in manager can tell
        // why incoming video was paused.
        videoInManager.setPaused(paused, pauseReason)
    }

    override fun getReactionsVisible(): LiveData<Boolean> = emojiManager.reactionsVisible.asLiveData()

    override fun getSpeakerEnabled(): LiveData<Boolean> = audioManager.speakerEnabled.asLiveData()
}
