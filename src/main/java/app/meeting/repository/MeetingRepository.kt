/*
 * MeetingRepository carries out MeetingStateHolder by handing each call to one of its injected
 * managers. Most observe methods turn a manager's Kotlin flow into LiveData with asLiveData, often
 * passing each emission through a mapper on the way. The repository keeps two pieces of its own
 * state. currentUser is set by applyConfiguration and cleared by quitMeeting, and isHost reads it.
 * meetingInfoFlow holds the join info and is combined with settings flows into meetingInfoLive.
 * Several mappings read attendeesLive.value at emission time, and that value only fills while
 * attendeesLive has an active observer.
 */
package app.meeting.repository

import android.content.Intent
import android.util.Size
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import analytics.ConnectionStats
import analytics.MediaStats
import annotation.CallActions
import annotation.CallStateHandler
import event.AnnotationEvent
import event.ColorEvent
import event.DrawEvent
import event.MeetingConnectionState
import app.analytics.meeting.CallRatingProvider
import app.analytics.meeting.MeetingAnalyticsManager
import net.evvotec.anymeeting.janus.data.model.peer.PauseReason
import app.call.config.CaptureSize
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.call.media.BackgroundEffect
import app.call.media.E2eeState
import app.call.media.MeetingConfiguration as MediaSettings
import app.call.media.MeetingSecuritySettings
import app.call.media.MultiShareConfig
import app.call.media.NodeConnectionInfo
import app.call.media.Quality
import app.call.media.VideoQuality
import app.call.media.VideoRestriction
import app.call.media.WebRtcConfiguration
import app.chat.continuations.UserRepository
import app.chat.emoji.ConferenceStateMapper
import app.chat.emoji.EmojiConverter
import app.chat.emoji.MediaService
import app.chat.emoji.MediaServiceFactory
import app.chat.emoji.ParticipantMapper
import app.emoji3.MeetingController
import app.janus.flow.PollController
import video.IVideoOutManager as VideoOutManager
import app.janus.listeners.AudioManager2
import app.janus.meeting.SessionManager
import app.livedata3.Event
import app.livedata3.mapMutable
import app.livedata3.mapTo
import app.media.projection.MediaProjectionData
import meeting.errors.MeetingError
import meeting.errors.MeetingErrorWithDetails
import app.meeting.notification.AttendeeNotificationData
import app.meeting.notification.MeetingNotification
import app.meeting.state.MeetingStateHolder
import app.meeting2.AttendantConnectionInfo
import app.meeting2.ConferenceState
import app.meeting2.EmojiReaction
import app.meeting2.EmojiReaction2
import app.meeting2.MeetingJoinInfo
import app.meeting2.MuteAction
import app.meeting2.RecordingState
import app.meeting2.ScreenShareInfo
import app.meeting2.VideoData
import app.meeting3.E2EEAvailability
import app.meeting3.MeetingSettings
import app.model.attendee.Attendee
import app.model.attendee.AttendeeJoinRequest
import app.model.attendee.InvitedAttendee
import app.network.IE2eeManager as E2eeManager2
import app.network.MeetingNetwork
import app.network.SettingsManagerApi as SettingsManager
import attendee2.AttendeeManager2
import attendee2.SettingsProvider
import hardware.BluetoothManager
import chat.ChatMessage
import chat.ChatNotice
import chat.ChatRecipient
import chat.TypingAttendant
import connection.AttendantLoginInfo
import core.model.StatusMessage
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode
import annotation2.ColorEvent as ColorAction
import annotation2.DrawEvent as DrawAction
import errors.LeaveReason
import janus.model.meeting.VideoCodecType
import janus.notes.AnalyticsTracker
import media.MediaManager
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode as ConnectionMode
import notes.NotesRecipient
import screenshare.MeetingEventSource
import screenshare.ParticipantStateSource
import stats.MeetingStats
import video.config.NotificationFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import okhttp3.internal.toLongOrDefault
import net.evvotec.anymeeting.common.data.model.CallRatingData
import net.evvotec.logger.Analytics

/**
 * The injected managers do all the work. networkManager is a plain constructor parameter rather
 * than a property, so it is used only by the initializers of networkQualityLive and
 * networkQualityStateLive.
 */
class MeetingRepository(
    private val meetingManager: SessionManager,
    private val mediaManager: MediaManager,
    private val audioManager: AudioManager2,
    private val videoOutManager: VideoOutManager,
    private val videoInManager: PollController,
    private val screenShareInManager: ParticipantStateSource,
    private val screenShareOutManager: MeetingEventSource,
    private val annotationOutManager: CallActions,
    private val annotationInManager: CallStateHandler,
    private val settingsManager: SettingsManager,
    private val e2eeManager: E2eeManager2,
    private val attendeeManager: AttendeeManager2,
    private val subscriberConfigManager: NotificationFactory,
    private val joinRequestsManager: SettingsProvider,
    private val notesManager: AnalyticsTracker,
    private val chatManager: UserRepository,
    private val emojiManager: MeetingController,
    private val analyticsManager: MeetingAnalyticsManager,
    private val statsManager: CallRatingProvider,
    networkManager: MeetingNetwork,
    private val cameraApi: BluetoothManager,
    private val apiDataMapper: ConferenceStateMapper,
    private val annotationDataMapper: MediaServiceFactory,
    private val hardwareDataMapper: MediaService,
    private val socketMapper: ParticipantMapper,
    private val meetingChatDataMapper: EmojiConverter
) : MeetingStateHolder {
    /**
     * Null until applyConfiguration receives join info with a server URL, and reset to null by
     * quitMeeting. isHost and observeDataSaver derive their answers from it.
     */
    private val currentUser = MutableStateFlow<NodeConnectionInfo?>(null)

    override suspend fun setVideoStreaming(enabled: Boolean) = settingsManager.refreshSettings()

    /**
     * filterNotNull drops null recipient states, so observers never receive null.
     */
    override fun observeLayout(): LiveData<MeetingStats> =
        notesManager.recipientsFlow.filterNotNull().asLiveData()

    override fun observeChatMessages(): LiveData<MeetingError> =
        meetingManager.peerState.map { socketMapper.toMeetingError(it) }.asLiveData()

    /**
     * isHost() is read again for every emission, so a change in host status shows only with the
     * next attendee property update.
     */
    override fun observeSpeakers(): LiveData<MuteAction?> =
        attendeeManager.attendeePropertyFlow.map { socketMapper.mapSpeakerInfo(it, isHost()) }.asLiveData()

    override fun observeMeetingStatus(): LiveData<RtcPeerState> =
        screenShareOutManager.observeEvents().map { it.state }.asLiveData()

    /**
     * Each snapshot is wrapped in an Event for one-time handling. The attendee list passed along
     * is whatever attendeesLive holds at that moment, which is null if nothing has observed it
     * yet.
     */
    override fun observeErrorEvents(): LiveData<Event<ScreenShareInfo>> =
        screenShareInManager.observeParticipantsSnapshot().map { Event(socketMapper.toScreenShareInfo(it, attendeesLive.value)) }.asLiveData()

    /**
     * Picks the first stream whose attendeeId matches. If participantId is 42 and no stream has
     * that id, mapParticipant receives null.
     */
    override fun getParticipantById(participantId: Long): LiveData<VideoData?> =
        screenShareInManager.observeParticipants2()
            .map { streams -> socketMapper.mapParticipant(streams.firstOrNull { it.attendeeId == participantId }, attendeesLive.value) }
            .asLiveData()

    override fun observeCaptions(): LiveData<app.model.chat.ChatMessage> =
        chatManager.getMessageErrors().map { meetingChatDataMapper.toScreenMessage(it) }.asLiveData()

    /**
     * Inverts the muted flag: a muted value of true is emitted as false, and nulls are dropped
     * first.
     */
    override fun observeCameraEnabled(): LiveData<Boolean> =
        settingsManager.mutedFlow.filterNotNull().map { !it }.asLiveData()

    override suspend fun setDisplayName(name: String) = e2eeManager.setE2eeKey(name)

    override suspend fun setUserNameOverride(name: String) = attendeeManager.muteAttendee(name)

    /**
     * The flag always goes to setMutedWithEcho. Only when it is true does the method also mute
     * audio, clear the selected room id and stop screen sharing. A false value leaves those three
     * untouched.
     */
    override fun setCameraEnabled(enabled: Boolean) {
        audioManager.setMutedWithEcho(enabled)
        if (enabled) {
            audioManager.setMuted(true)
            videoOutManager.setRoomId(null)
            screenShareOutManager.stopSharing()
        }
    }

    override fun observeAudioDevices(): LiveData<EmojiReaction> =
        emojiManager.getState().mapNotNull { emoji ->
            // Reactions without a known type are skipped
            EmojiReaction2.findByValue(emoji.reaction)?.let { EmojiReaction(emoji.attendantId, emoji.attendantName, it) }
        }.asLiveData()

    /**
     * Every clearing of the meeting chat becomes a one-shot event carrying true.
     */
    override fun observeNotificationErrors(): LiveData<Event<Boolean>> =
        chatManager.getMessageSentEvents().map { Event(true) }.asLiveData()

    override suspend fun endMeeting() = settingsManager.refreshStatus()

    override suspend fun sendChatMessage(message: String) = annotationOutManager.requestAnnotationConnection(message)

    /**
     * Emits the mapped streams for one grid page. The index is passed straight to getGridPageData,
     * and each emission is mapped with the attendee list current at that moment.
     */
    override fun observeTabs(index: Int): LiveData<Collection<VideoData>> =
        videoInManager.getGridPageData(index)
            .map { streams -> socketMapper.mapParticipantList(streams, attendeesLive.value) }
            .asLiveData()

    override fun observePagination(): LiveData<MeetingConnectionState> =
        annotationOutManager.getState().map { annotationDataMapper.toConnectionState(it) }.asLiveData()

    override suspend fun startRecording() = attendeeManager.clearClones()

    /**
     * Holds the pending delayed visibility update, so that a later call to setScreenSharing can
     * cancel it.
     */
    private var job: Job? = null

    /**
     * Analytics hears about the visibility change at once, and mediaManager hears about it only
     * after the delay. If the app is hidden and shown again within 3000 ms, the hidden update is
     * cancelled, and mediaManager sees only the visible change.
     */
    override suspend fun setScreenSharing(visible: Boolean) {
        analyticsManager.onAppVisible(visible)
        // Going to background is applied after a delay, coming back immediately
        val minInterval = run {
            if (visible) 0L
            else 3000L
        }
        // Cancelling the previous job first means only the most recent visibility change can reach
        // mediaManager.
        job?.cancel()
        // withContext waits for the coroutines launched inside it to finish. The caller therefore
        // stays suspended until the delayed update has run or been cancelled, which can take up to
        // 3000 ms.
        withContext(Dispatchers.Main) {
            job = launch {
                delay(minInterval)
                mediaManager.onAppVisibilityChanged(visible)
            }
        }
    }

    override suspend fun updateParticipant(id: String, name: String) {
        joinRequestsManager.updateParticipant(id, name)
    }

    /**
     * Writes the value that getChatRoom holds, which is the same source observeTranscript emits. A
     * null recipient is stored as null.
     */
    override fun setMessageFilter(recipient: ChatRecipient?) {
        chatManager.getChatRoom().value = recipient
    }

    override suspend fun stopScreenShare() = joinRequestsManager.stopScreenShare()

    override fun clearError() {
        chatManager.reset()
    }

    override fun onPause() {
        emojiManager.clear()
    }

    override fun onResume() {
        emojiManager.setSelectedId(null)
    }

    override fun setAudioEnabled(enabled: Boolean) = settingsManager.setScreenSharing(enabled)

    /**
     * The mapper encodes the text together with the recipient before it is sent. A null recipient
     * is handed to the encoder unchanged.
     */
    override suspend fun sendDirectMessage(message: String, recipient: ChatRecipient?) =
        chatManager.sendMessage(meetingChatDataMapper.encodeOutgoingMessage(message, recipient))

    /**
     * Only connected attendees are counted. With a maximum of 10 and 11 connected attendees, the
     * over-limit flag is true; a null maximum never sets it. Recomputed whenever any of the three inputs emits.
     */
    override fun observeSecurityStatus(): LiveData<E2EEAvailability> = combine(
        attendeeManager.observeAttendees(), e2eeManager.enabled, e2eeManager.version
    ) { attendees, enabled, maxAttendees ->
        val count = attendees.filter { it.connectivity.isConnected }.size
        // Reports whether the attendee count is above the allowed maximum
        E2EEAvailability(enabled, maxAttendees, maxAttendees != null && count > maxAttendees)
    }.asLiveData()

    override fun observeUnreadCount(): LiveData<Int> = settingsManager.progress.asLiveData()

    override fun setMeetingNotes(codec: VideoCodecType) = settingsManager.setSpeaker(codec)

    override suspend fun removeParticipant() = e2eeManager.disableE2ee()

    override fun setActiveSpeaker(speakerId: Long) = emojiManager.setSelectedId(speakerId)

    override fun setActiveTab(index: Int) = settingsManager.setParticipantCount(index)

    override suspend fun sendReaction(recipient: NotesRecipient) = notesManager.applyState(recipient)

    override fun observeTypingUsers(): LiveData<String?> = e2eeManager.key.asLiveData()

    /**
     * Combines the own camera flow with the front-facing flag of the selected camera. Nothing is
     * emitted until both sources have emitted, and every new value from either source remaps the
     * result.
     */
    override fun observeCurrentParticipant(): LiveData<VideoData?> =
        combine(videoOutManager.getCameraFlow(), videoOutIdHolder) { video, isFront ->
            socketMapper.toRoomParticipant(video, isFront)
        }.asLiveData()

    override fun observeTranscript(): LiveData<ChatRecipient?> =
        chatManager.getChatRoom().asLiveData()

    override fun observeOnlineStatus(): LiveData<Boolean> =
        settingsManager.layoutState.map { it.isRecording }.asLiveData()

    override fun observeMeetingTimer(): LiveData<MediaStats> = analyticsManager.mediaStats.asLiveData()

    override suspend fun updateLocalState(settings: MeetingSecuritySettings) =
        settingsManager.sendSettings(settings)

    /**
     * This returns null when the rating data, the meeting code or the email is missing. A rating
     * is built only when all three are present.
     */
    override fun getCallRatingData(): CallRatingData? {
        val callRatingData = statsManager.callRatingData ?: return null
        val meetingCode = callRatingData.meetingCode ?: return null
        val email = callRatingData.email ?: return null
        // Host status is true only for the exact role "host".
        return CallRatingData(
            callRatingData.wasConnected,
            meetingCode,
            callRatingData.attendantId,
            email,
            callRatingData.name,
            callRatingData.role == "host",
            callRatingData.usedOutgoingVideo,
            callRatingData.usedBlur,
            callRatingData.usedScreenShare,
            callRatingData.maxIncomingVideoCount
        )
    }

    override suspend fun updatePresence(status: String) = attendeeManager.updateAttendee(status)

    /**
     * The mouse event is decoded into three flags: 2 sets mouseDown, 1 mouseUp and 3 mouseMove.
     * Any other value leaves all three false; an event of another kind is not sent.
     */
    override fun setPollState(event: AnnotationEvent) {
        val action = when (event) {
            is ColorEvent -> ColorAction(event.updatedColor, event.viewerAttendantId)
            is DrawEvent -> DrawAction(
                event.clientX,
                event.clientY,
                event.canvasWidth,
                event.canvasHeight,
                mouseDown = event.mouseEvent == 2,
                mouseUp = event.mouseEvent == 1,
                mouseMove = event.mouseEvent == 3,
                viewerAttendantId = event.viewerAttendantId
            )
            else -> return
        }
        // Reached only for color and draw events, because any other event returns from the when
        // expression before this line.
        annotationOutManager.updateState(action)
    }

    /**
     * Returns the shared LiveData that setFilter also posts into, so its values come both from
     * meetingManager and from callers.
     */
    override fun observeMeetingEvents(): LiveData<ConferenceState> = conferenceStateLive

    /**
     * Media states for which the mapper returns null are filtered out, so those states produce no
     * notification.
     */
    override fun observeHostControls(): LiveData<MeetingErrorWithDetails> =
        meetingManager.mediaState
            .map { socketMapper.toMeetingErrorWithDetails(it) }
            .filterNotNull()
            .asLiveData()

    /**
     * Looks up the ConnectionMode constant that sits at the same ordinal as the given mode.
     */
    override fun setUiState(mode: VideoMode) =
        mediaManager.setVideoMode(ConnectionMode.values()[mode.ordinal])

    override suspend fun joinBreakoutRoom(roomId: String, displayName: String) =
        joinRequestsManager.joinBreakoutRoom(roomId, displayName)

    override suspend fun requestPermission(permission: String) = settingsManager.sendMeetingTitle(permission)

    /**
     * As with observeSpeakers, the host flag is read when each update arrives.
     */
    override fun observeHostPresence(): LiveData<AttendeeNotificationData?> =
        attendeeManager.attendeeUpdatesFlow.map { socketMapper.mapCallInfo(it, isHost()) }.asLiveData()

    override suspend fun loadSettings() = chatManager.syncHistory()

    override suspend fun setMuteAll(muted: Boolean) = settingsManager.setRecording(muted)

    override fun observeWaitingForHost(): LiveData<Boolean> = settingsManager.screenShared.filterNotNull().asLiveData()

    /**
     * The camera off: true while no camera id is selected (the camera button and the own video read it).
     */
    override fun observeReconnecting(): LiveData<Boolean> =
        videoOutManager.getRoomIdState().map { it == null }.asLiveData()

    /**
     * Clearing meetingInfoFlow makes meetingInfoLive emit null. Clearing currentUser makes isHost
     * return false and observeDataSaver emit false.
     */
    override fun quitMeeting(leaveReason: Boolean) {
        meetingManager.quitMeeting(leaveReason)
        meetingInfoFlow.value = null
        currentUser.value = null
    }

    override fun observeCurrentUser(): LiveData<VideoData?> =
        videoInManager.getPinnedAttendeeFlow().map { socketMapper.mapParticipant(it, attendeesLive.value) }.asLiveData()

    override fun observeConnected(): LiveData<Boolean> = settingsManager.meetingLocked.filterNotNull().asLiveData()

    override fun setRecordingPaused(paused: Boolean) = annotationInManager.setCallActive(paused)

    override fun observePinnedParticipants(): LiveData<VideoData?> =
        screenShareInManager.observeActiveSpeaker().map { socketMapper.mapParticipant(it, attendeesLive.value) }.asLiveData()

    /**
     * Copies the width and height of the Android Size into a CaptureSize before handing it to
     * settings.
     */
    override suspend fun setPreviewSize(size: Size) =
        settingsManager.onScreenSizeChanged(CaptureSize(size.width, size.height))

    // It starts with the key's current validity, so a reader that does not observe it (the host's encryption dialog) reads it.
    override fun observeHandStatus(): LiveData<Boolean> =
        e2eeManager.hasKey.asLiveData().also { (it as MutableLiveData).value = runBlocking { e2eeManager.hasKey.first() } }

    override fun resetMeeting() = settingsManager.markResyncRequested()

    override fun observeMuteAllState(): LiveData<Boolean> = surveyLive

    /**
     * Applies settings and joins only when the join info has a server URL. currentUser is assigned
     * in either case, so join info without a URL leaves currentUser null.
     */
    override fun applyConfiguration(
        info: MeetingJoinInfo,
        attendantInfo: AttendantConnectionInfo,
        meetingSettings: MeetingSettings
    ) {
        val result = info.meetingServerUrl?.let {
            NodeConnectionInfo(
                it,
                info.meetingCode,
                attendantInfo.attendantType == "host",
                attendantInfo.isPresenter,
                AttendantLoginInfo(
                    attendantId = attendantInfo.attendantId.toLongOrDefault(0L),
                    attendantLoginId = attendantInfo.attendantLoginId?.toLongOrNull(),
                    attendantName = attendantInfo.attendantName,
                    email = attendantInfo.attendantEmail.replace("\\s".toRegex(), "+"),
                    location = attendantInfo.attendantLocation,
                    attendantType = attendantInfo.attendantType,
                    token = attendantInfo.token,
                    isTrusted = attendantInfo.isTrusted,
                    isExternal = attendantInfo.isExternal
                )
            )
        }
        // With no connection info, no settings are pushed, no analytics are set and no join is
        // made.
        if (result != null) {
            val meetingConfiguration = WebRtcConfiguration(
                meetingSettings.enableDSCP,
                meetingSettings.enableHardwareAEC,
                meetingSettings.iceTransportsRelay,
                meetingSettings.useHWCodecs
            )
            // The fourth argument is true for every attendant who is not the host.
            val mediaSettings = MediaSettings(
                meetingSettings.videoQualityWifi,
                meetingSettings.videoQualityCellular,
                meetingSettings.playPrompt,
                !result.isHost,
                meetingSettings.micVolume,
                info.isLocked,
                meetingSettings.videoFilterType
            )
            // meetingInfoFlow is set before the join, so meetingInfoLive can emit once the three
            // settings flows have also emitted.
            meetingInfoFlow.value = info
            // A new ConnectionStats object is created on every call and given the WebRTC
            // configuration, the login info and the meeting code.
            ConnectionStats().startMeeting(
                meetingConfiguration, result.attendantLoginInfo, info.meetingCode
            )
            Analytics.setIsHost(result.isHost)
            // Both settings objects are pushed before joinMeeting is called.
            settingsManager.applySettings(mediaSettings)
            settingsManager.applyPreferences(meetingConfiguration)
            meetingManager.joinMeeting(result)
        }
        // currentUser changes only after joinMeeting returns, so any isHost call made during the
        // join sees the previous value.
        currentUser.value = result
    }

    override suspend fun setHostPrivilege(enabled: Boolean) =
        joinRequestsManager.setHostPrivilege(enabled)

    /**
     * Emits true while connection info is held and false before applyConfiguration or after
     * quitMeeting.
     */
    override fun observeDataSaver(): LiveData<Boolean?> =
        currentUser.map { it != null }.asLiveData()

    override fun observeNoiseSuppressed(): LiveData<Boolean> =
        settingsManager.recording.filterNotNull().asLiveData()

    override fun setVolumeLevel(level: Int) = videoInManager.setGridPage(level)

    /**
     * Same mapping as observeTabs, but for all participant streams rather than a single page.
     */
    override fun observeActiveParticipants(): LiveData<Collection<VideoData>> =
        videoInManager.getParticipants()
            .map { streams -> socketMapper.mapParticipantList(streams, attendeesLive.value) }
            .asLiveData()

    /**
     * Reads the current selected id synchronously, without subscribing. The result is null when no
     * id is selected.
     */
    override fun getMeetingId(): String? = videoOutManager.getRoomIdState().value

    override fun observeMediaRoute(): LiveData<VideoRestriction> = networkQualityStateLive

    override fun observeRecordingPaused(): LiveData<Boolean> =
        chatManager.getUnreadMessages().asLiveData()

    override fun observeMeetingSettings(): LiveData<MeetingNotification> =
        mediaManager.errors.mapNotNull { socketMapper.toMeetingNotification(it) }.asLiveData()

    override fun setSharingEnabled(enabled: Boolean) = audioManager.setAudioEnabled(enabled)

    override suspend fun inviteUser(email: String, name: String) =
        e2eeManager.enableE2ee(email, name)

    /**
     * postValue can be called from any thread, and the value is delivered later on the main
     * thread. If several values are posted before delivery, only the last one arrives.
     */
    override fun setFilter(state: ConferenceState) =
        conferenceStateLive.postValue(state)

    override fun observeEvents(): LiveData<AnnotationEvent?> = annotationLive

    override fun observeMicrophoneEnabled(): LiveData<Boolean> = screenShareLive

    override fun getParticipantsSnapshot(): List<StatusMessage> {
        // The camera list is read on every call, so the result reflects the cameras present at
        // that moment.
        val cameras = cameraApi.availableCameras
        // Only back cameras get an id suffix, and only when there are more than two cameras,
        // because the suffix joins the else branch. With ids 0 (front), 1 and 2, the labels are
        // "Front", "Back 1" and "Back 2". With two cameras they are "Front" and "Back".
        return cameras.map { camera ->
            StatusMessage(
                camera.id,
                camera.isFrontFacing,
                if (camera.isFrontFacing) "Front" else "Back" + if (cameras.size > 2) " " + camera.id else ""
            )
        }
    }

    override fun observeUiState(): LiveData<VideoMode> =
        mediaManager.videoMode.asLiveData()

    override fun setMeetingLocked(locked: Boolean) = audioManager.setMuted(locked)

    override fun handleIntent(intent: Intent, requirePrimary: Boolean) =
        screenShareOutManager.start(MediaProjectionData(intent, requirePrimary))

    override fun setSpeakerVolume(volume: Int) =
        analyticsManager.setBatteryLevel(volume)

    override fun observeVideoQuality(): LiveData<Event<Pair<Int, Int>>> = videoInSizeLive

    override fun observeAudioMuted(): LiveData<Boolean> =
        audioManager.audioMute.asLiveData()

    /** The in-meeting survey was shown (report a problem): the flag isSurveyInMeetingShown reads, until the next meeting's settings. */
    override fun onCallStarted() = settingsManager.markResyncRequested()

    override fun setRecordingState(type: BackgroundEffect) = videoOutManager.setVideoOutType(type)

    override fun observeActiveSpeaker(): LiveData<MeetingJoinInfo?> = meetingInfoLive

    /** The microphone muted, as the media buttons, the driving screen and the stage read it. */
    override fun observeScreenShareActive(): LiveData<Boolean> =
        audioManager.audioMute.asLiveData()

    override fun observeReactions(): LiveData<NotesRecipient?> =
        notesManager.stateFlow.asLiveData()

    override fun observeHandRaised(): LiveData<Boolean> =
        annotationOutManager.observeScreenShare().asLiveData()

    override fun observeSurveys(): LiveData<List<TypingAttendant>> =
        chatManager.getChatItems().asLiveData()

    /**
     * Shared LiveData. While it is observed, its value supplies the attendee list that the
     * participant mappings read.
     */
    override fun observeRemoteStreams(): LiveData<Collection<Attendee>> = attendeesLive

    override fun observeNetworkQuality(): LiveData<RecordingState> = emojiStateLive

    /**
     * Whether the meeting records now (what the recording option asks through isRecording); this
     * reads the current value synchronously without subscribing.
     */
    override fun isMuted(): Boolean = settingsManager.layoutState.value.isRecording

    /**
     * Reads the current value synchronously, without subscribing.
     */
    override fun isVideoFeedLimitReached(): Boolean = settingsManager.feedLimitReached.value

    override fun setMicrophoneMuted(muted: Boolean) = analyticsManager.setMicrophoneMuted(muted)

    /**
     * Suspends until multiShareConfig emits its first value, then returns that value.
     */
    override suspend fun fetchCallRating(): MultiShareConfig = settingsManager.multiShareConfig.first()

    override fun setCameraQuality(quality: Int) =
        settingsManager.setProgress(quality)

    override fun observeScreenShareAllowed(): LiveData<Boolean> =
        chatManager.getLoading().asLiveData()

    /**
     * The first emission is an empty list, followed by the mapped join requests.
     */
    override fun observeRemoteParticipants(): LiveData<Collection<AttendeeJoinRequest>> =
        joinRequestsLive

    override fun observeRecording(): LiveData<Boolean> =
        emojiManager.isLoading().asLiveData()

    override fun setChatFilter(filter: String) = videoOutManager.setRoomId(filter)

    override fun observeLocalState(): LiveData<MeetingSecuritySettings?> = settingsLive

    override fun observeLowBandwidth(): LiveData<Boolean> =
        annotationOutManager.observeMuted().asLiveData()

    override fun observeTitle(): LiveData<String?> =
        joinRequestsManager.observeTitle().asLiveData()

    override fun setLayoutMode(mode: Int) = videoInManager.setGridPageSize(mode)

    override fun observeLocked(): LiveData<Boolean> =
        videoInManager.getScreenFlow().asLiveData()

    override fun observeRaisedHands(): LiveData<Boolean> =
        screenShareInManager.observeLocalState().asLiveData()

    override fun setVideoSize(size: Size) =
        subscriberConfigManager.setMaxVideoSize(size.width, size.height)

    override fun observeSelectedParticipants(): LiveData<List<Long>> =
        emojiManager.getRecordings().asLiveData()

    override fun observeSpeakingStatus(): LiveData<E2eeState> =
        e2eeManager.currentKey.asLiveData()

    override fun observeChatList(): LiveData<List<ChatMessage>> = chatMessagesLive

    override fun setSharingPermission(reaction: EmojiReaction2) =
        emojiManager.setTitle(reaction.value)

    override fun resetState() = videoOutManager.pause()

    override fun setConnectionStatus(videoQuality: VideoQuality) =
        settingsManager.setQuality(videoQuality)

    override fun observeVideoCodec(): LiveData<VideoCodecType?> =
        settingsManager.speaker.asLiveData()

    /**
     * Reads hasRecording from the current layout state synchronously.
     */
    override fun isPinnedMode(): Boolean =
        settingsManager.layoutState.value.hasRecording

    override fun setPassword(password: String) {
        analyticsManager.setPassword(password)
    }

    /**
     * Not part of MeetingStateHolder. It passes the pause flag and the reason straight to the
     * video-out manager.
     */
    fun pauseVideo(paused: Boolean, reason: PauseReason) {
        videoOutManager.setPauseReason(paused, reason)
    }

    override fun observeVideoStream(): LiveData<Quality?> = settingsManager.bandwidthMode.asLiveData()

    override fun observeRaiseHandVisibility(): LiveData<Boolean> =
        emojiManager.isEnabled().asLiveData()

    override fun setVideoStream(quality: Quality) = settingsManager.setBandwidthMode(quality)

    override fun setMeetingMode(paused: Boolean, reason: PauseReason) =
        screenShareInManager.setAudioMode(paused, reason)

    override fun disconnect() = annotationOutManager.endCall()

    override fun observeIsRecording(): LiveData<Boolean> = e2eeManager.hasSalt.asLiveData()

    override fun observeWaitingRoom(): LiveData<Boolean> = screenShareInManager.observeMeetingInfo().asLiveData()

    override fun observeChatStatus(): LiveData<LeaveReason?> = meetingManager.roomState.asLiveData()

    override fun observeMicrophoneState(): LiveData<Boolean> = videoInManager.getScreenFlow().asLiveData()

    /**
     * Returns false whenever no connection info is held, before applyConfiguration or after
     * quitMeeting.
     */
    override fun isHost(): Boolean = currentUser.value?.isHost ?: false

    override fun isSurveyInMeetingShown(): Boolean = settingsManager.isResyncRequested()

    override fun setDefaultSpeakerId(id: Long) = screenShareInManager.selectParticipant(id)

    override fun clearSpeakers() = joinRequestsManager.clearSpeakers()

    override fun setSpeakerMode(paused: Boolean, reason: PauseReason) =
        videoInManager.setPaused(paused, reason)

    /**
     * Reads the current maximum number of video feeds synchronously.
     */
    override fun getParticipantCount(): Int = settingsManager.maxVideoFeeds.value

    /**
     * Assigns the property on the settings manager directly, with no suspension.
     */
    override fun setScreenShareAllowed(allowed: Boolean) {
        settingsManager.muted = allowed
    }

    override fun stopTimer() = screenShareOutManager.stopSharing()

    override fun setNoiseSuppression(enabled: Boolean) = videoInManager.setVideoVisible(enabled)

    /**
     * A new LiveData is built on each call from the shared combined flow.
     */
    override fun observeScreenShareEnabled(): LiveData<Boolean> = audioVideoState.asLiveData()

    /**
     * Each audio event is mapped to Unit, so observers learn only that an event happened, not its
     * contents.
     */
    override fun observeParticipantLimit(): LiveData<Unit> = audioManager.events.map { }.asLiveData()

    override fun observeSurvey(): LiveData<VideoQuality?> = settingsManager.qualitySetting.asLiveData()

    override fun observeDeviceStatus(): LiveData<Boolean> = audioActiveLive

    override fun observeLayoutList(): LiveData<List<ChatNotice>> = chatHistoryLive

    override fun observeCaptionsEnabled(): LiveData<Boolean> = videoOutManager.getActiveFlow().asLiveData()

    override suspend fun verifyPasscode(passcode: String): Boolean =
        joinRequestsManager.verifyPasscode(passcode)

    override fun setPinnedParticipant(id: Long) = chatManager.setTimestamp(id)

    override fun observeBreakoutRooms(): LiveData<Collection<InvitedAttendee>> = attendeeListLive

    override fun observeVideoCodecType(): LiveData<VideoCodecType?> = settingsManager.speaker.asLiveData()

    override fun observeScreenShare(): LiveData<Boolean> = annotationOutManager.observeScreenShare().asLiveData()

    override fun observeMediaRoutes(): LiveData<VideoRestriction> = networkQualityLive

    override fun observeParticipantIds(): LiveData<List<Long>> = screenShareInManager.observeParticipantIds().asLiveData()

    /**
     * Chat is restricted while the meeting's security settings do not let attendees use it.
     */
    override fun getChatRestricted(): LiveData<Boolean> = settingsManager.meetingSecuritySettings.filterNotNull().map { !it.canUseChat }.asLiveData()

    /**
     * These properties are initialized once, in declaration order, during construction. Every
     * observer shares the same LiveData instance, whereas most observe methods build a fresh one
     * on each call.
     */
    private val networkQualityLive = networkManager.observeLinks().asLiveData()
    private val networkQualityStateLive =
        networkManager.observeNotices().asLiveData()
    /**
     * The only writers are applyConfiguration, which sets the join info, and quitMeeting, which
     * clears it.
     */
    private val meetingInfoFlow = MutableStateFlow<MeetingJoinInfo?>(null)

    /**
     * Emits nothing until all four flows have emitted once. While the info is null the let block
     * yields null, so the LiveData emits null.
     */
    private val meetingInfoLive = combine(
        meetingInfoFlow,
        settingsManager.userIdFlow,
        settingsManager.meetingTitle,
        settingsManager.resolutionFlow
    ) { info, attendeeLoginUrl, title, phoneInfo ->
        info?.let { apiDataMapper.toMeetingJoinInfo(it, attendeeLoginUrl, title, phoneInfo) }
    }.asLiveData()

    /**
     * The count is recorded from the raw upstream size before mapping, so it reflects every
     * participant received.
     */
    private val attendeesLive = attendeeManager.observeAttendees()
        .onEach { Analytics.setAttendeeCount(it.size) }
        .map { socketMapper.mapParticipants(it, isHost()) }.asLiveData()
    /**
     * Each set of invited attendees is mapped to InvitedAttendee objects.
     */
    private val attendeeListLive =
        attendeeManager.invitedAttendeeSets.map { socketMapper.toInvitedAttendees(it) }.asLiveData()
    /**
     * Each list of chat messages is converted to display messages by the chat mapper.
     */
    private val chatMessagesLive =
        chatManager.getChatMessages().map { meetingChatDataMapper.toChatMessages(it) }.asLiveData()
    /**
     * Pending messages are converted into chat notices.
     */
    private val chatHistoryLive = chatManager.getPendingMessages()
        .map { meetingChatDataMapper.toChatNotices(it) }
        .asLiveData()
    /**
     * onStart sits after onEach, so the initial empty list reaches observers without triggering
     * Analytics.setJoinRequestsCount.
     */
    private val joinRequestsLive = joinRequestsManager.observeJoinRequests()
        // Reports the count as a side effect for every emitted collection, while collected.
        .onEach { Analytics.setJoinRequestsCount(it.size) }
        .map { socketMapper.toJoinRequests(it) }
        .onStart { emit(emptyList()) }
        .asLiveData()
    /**
     * Built with mapMutable so that setFilter can post into it alongside the states coming from
     * meetingManager.
     */
    private val conferenceStateLive =
        meetingManager.conferenceState
            .map { apiDataMapper.mapState(it) }
            .asLiveData()
            .mapMutable { it }
    /**
     * Stays a plain flow. It emits only after both sources have emitted, and then again on each
     * change of either source.
     */
    private val audioVideoState = combine(
        mediaManager.sessionStarted,
        audioManager.sipState
    ) { connected, state ->
        apiDataMapper.isAudioActive(connected, state)
    }
    // True while the meeting's audio is not (yet, or no longer) connected: the toolbar shows its
    // indicator and the attendee list takes no actions meanwhile.
    private val audioActiveLive =
        audioManager.sipState.map { !it.isConnected }.asLiveData()
    /**
     * Each layout state is mapped to a RecordingState by the api mapper.
     */
    private val emojiStateLive =
        settingsManager.layoutState.map { apiDataMapper.toRecordingState(it) }.asLiveData()
    /**
     * Passes the security settings through, nulls included.
     */
    private val settingsLive =
        settingsManager.meetingSecuritySettings.asLiveData()
    /**
     * Looks up the selected id among the cameras available at emission time. It yields true for a
     * front camera, false for a back camera, and null when no id is selected or no camera matches.
     */
    private val videoOutIdHolder = videoOutManager.getRoomIdState()
        .map { id -> cameraApi.availableCameras.find { it.id == id }?.isFrontFacing }
    /**
     * Each page range is wrapped in an Event so it can be handled once.
     */
    private val videoInSizeLive =
        videoInManager.getPageRange().asLiveData().mapTo { Event(it) }
    /**
     * distinctUntilChanged emits only when sharing starts or stops. Two non-null states in a row
     * produce a single true.
     */
    private val screenShareLive = screenShareOutManager.observeState()
        .map { it != null }
        .distinctUntilChanged()
        .asLiveData()
    /**
     * Null meeting states are dropped before conversion.
     */
    private val surveyLive =
        settingsManager.meetingState.filterNotNull().asLiveData()
    /**
     * Each call state is mapped to an AnnotationEvent, which may be null.
     */
    private val annotationLive =
        annotationInManager.getCallState().map { annotationDataMapper.toAnnotationEvent(it) }.asLiveData()
}
