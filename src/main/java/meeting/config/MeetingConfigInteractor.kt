/*
 * Adapts three injected stores to the MeetingViewModel interface. Nearly every member forwards one
 * call to the matching store method, and the class keeps no state of its own. A few methods
 * combine calls. Participant snapshots are read to pick a name that is then passed to
 * setMeetingCode. Some setters write the same value to both the storage store and the meeting
 * store, in that order. joinMeeting builds a random code before inviting. getParticipantFilter
 * falls back to a default device when the observed value is missing or not in the current list.
 */
package meeting.config

import android.content.Intent
import android.util.Size
import androidx.lifecycle.LiveData
import janus.model.meeting.VideoCodecType
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode
import app.meeting.state.CallRatingStore
import app.meeting.state.MeetingMessageStore
import app.meeting.state.MeetingStateHolder
import kotlin.random.Random
import notes.NotesRecipient
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDeviceType
import net.evvotec.anymeeting.meeting.domain.hardware.AudioDevice as TypedValue
import net.evvotec.anymeeting.common.data.model.CallRatingData
import errors.LeaveReason
import app.livedata3.Event
import app.livedata3.mapTo
import net.evvotec.anymeeting.janus.data.model.peer.PauseReason
import event.MeetingConnectionState
import event.AnnotationEvent as MeetingEvent
import app.model.attendee.Attendee
import app.model.attendee.AttendeeJoinRequest
import app.call.media.BackgroundEffect
import app.call.media.E2eeState
import app.call.media.MeetingSecuritySettings
import app.call.media.MultiShareConfig
import app.call.media.Quality
import app.call.media.VideoQuality
import app.call.media.VideoRestriction
import app.meeting2.MeetingJoinInfo
import app.meeting2.RecordingState
import app.meeting3.E2EEAvailability

/**
 * Each constructor store is used only by delegation. Anything read back through a getter comes
 * from those stores, not from fields here.
 */
class MeetingConfigInteractor(
    private val callConnectionRepository: MeetingMessageStore,
    private val meetingRepository: MeetingStateHolder,
    private val storageRepository: CallRatingStore
): MeetingViewModel {
    /**
     * Most observers below hand out the store's LiveData unchanged. Only getCameraState and
     * getMeetingInfo transform the emitted values.
     */
    override fun getLocalVideoState(): LiveData<Boolean> = meetingRepository.observeLocked()
    /**
     * True only when the snapshot has at least one enabled and at least one disabled entry. For
     * example, [true, false] gives true and [true, true] gives false. An empty snapshot gives
     * false.
     */
    override fun isMuted(): Boolean {
        val participants = getParticipantsSnapshot()
        return participants.any { it.isEnabled } && participants.any { !it.isEnabled }
    }
    override fun getCodecType(): LiveData<VideoCodecType?> = meetingRepository.observeVideoCodec()
    override fun getInviteState(): LiveData<Quality> = meetingRepository.observeVideoStream()
    /**
     * Emits true only while the session value equals BLUR, and false for any other effect.
     * setAudioRouted is the method here that writes BLUR or NONE to this source.
     */
    override fun getCameraState(): LiveData<Boolean> = storageRepository.observeSession().mapTo {
            it == BackgroundEffect.BLUR
    }
    override fun getAudioRouteState(): LiveData<Boolean> = meetingRepository.observeRaiseHandVisibility()
    override fun getPrivateChat(): LiveData<VideoQuality> = meetingRepository.observeSurvey()
    override fun getChatEnabled(): LiveData<Boolean> = meetingRepository.observeDeviceStatus()
    override fun getShareState(): LiveData<Boolean> = meetingRepository.observeCaptionsEnabled()
    override fun getPollState(): LiveData<Boolean> = meetingRepository.observeWaitingForHost()
    override fun getSurveyState(): LiveData<Boolean> = meetingRepository.observeReconnecting()
    override fun getVideoQualityState(): LiveData<Event<Pair<Int, Int>>> = meetingRepository.observeVideoQuality()
    /**
     * getHostState also returns observeConnected, so both getters observe the same source.
     */
    override fun getBackgroundState(): LiveData<Boolean> = meetingRepository.observeConnected()
    override fun getParticipantsList(): LiveData<TypedValue?> = callConnectionRepository.observeMessages()
    /**
     * On each list emission, this emits the first attendee flagged isCurrentUser. It emits null
     * when no entry is flagged.
     */
    override fun getMeetingInfo(): LiveData<Attendee?> = meetingRepository.observeRemoteStreams().mapTo { list ->
        list.find { it.isCurrentUser }
    }
    override fun getParticipants(): LiveData<MutableCollection<AttendeeJoinRequest>> {
        return meetingRepository.observeRemoteParticipants()
    }

    override fun getSelectedParticipants(): MutableList<TypedValue> {
        return callConnectionRepository.getMessages()
    }

    /**
     * Not part of the interface. It is read fresh by isMuted, setAudioMuteRequest and leaveRoom,
     * so each decision uses the list as it is at call time.
     */
    fun getParticipantsSnapshot() = meetingRepository.getParticipantsSnapshot()

    override fun getChatMessages(): LiveData<MeetingSecuritySettings> = meetingRepository.observeLocalState()
    override fun isVideoEnabled(): Boolean = storageRepository.isSubmitted()
    override fun getNetworkQualityState(): LiveData<MeetingConnectionState> = meetingRepository.observePagination()
    override fun isScreenSharing(): Boolean = storageRepository.isRatingRequired()
    override fun getReactionState(): LiveData<E2EEAvailability> = meetingRepository.observeSecurityStatus()
    override fun getErrorState(): LiveData<VideoRestriction> = meetingRepository.observeMediaRoutes()
    override fun getHandRaisedState(): LiveData<Boolean> = meetingRepository.observeOnlineStatus()
    /**
     * Reads back the value that setCurrentPage stores through setStarRating.
     */
    override fun getParticipantCount(): Int = storageRepository.getStarRating()
    override fun getUnreadCount(): LiveData<Int> = meetingRepository.observeUnreadCount()
    override fun getNameState(): LiveData<String?> = meetingRepository.observeTypingUsers()
    override fun getRaiseHandState(): LiveData<Boolean?> = meetingRepository.observeCameraEnabled()
    override fun getCallStatus(): LiveData<RecordingState> = meetingRepository.observeNetworkQuality()
    override fun getParticipantsEvent(): LiveData<MeetingJoinInfo> = meetingRepository.observeActiveSpeaker()
    override fun getMuteState(): LiveData<Boolean> = meetingRepository.observeRecording()
    override fun getHostState(): LiveData<Boolean> = meetingRepository.observeConnected()

    override fun getCallRatingData(): CallRatingData = meetingRepository.getCallRatingData()
    override fun isEndToEndEncryptionEnabled(): LiveData<Boolean> = meetingRepository.observeIsRecording()
    override fun hasValidEndToEndEncryptionKey(): LiveData<Boolean> = meetingRepository.observeHandStatus()
    override fun getRecordingState(): LiveData<Boolean> = meetingRepository.observeHandRaised()
    override fun getRecordingIndicator(): LiveData<Boolean> = meetingRepository.observeScreenShareEnabled()
    override fun getSpeakerState(): LiveData<Boolean> = meetingRepository.observeLowBandwidth()
    override fun getSpeakerEvent(): LiveData<MeetingEvent> = meetingRepository.observeEvents()
    override fun getLocalState(): LiveData<LeaveReason> = meetingRepository.observeChatStatus()
    override fun getRoomEvent(): LiveData<NotesRecipient> = meetingRepository.observeReactions()
    override fun getScreenShareState(): LiveData<Boolean> = meetingRepository.observeScreenShareActive()
    override fun getSpeakerEvents(): LiveData<E2eeState> = meetingRepository.observeSpeakingStatus()
    override fun getRemoteEvents(): LiveData<VideoRestriction> = meetingRepository.observeMediaRoute()
    override fun getLockState(): LiveData<Boolean> = meetingRepository.observeMicrophoneState()
    override fun getDeviceEvent(): LiveData<VideoMode> = meetingRepository.observeUiState()
    /**
     * addChatMessage applies the same isActive check to decide whether the codec is forwarded.
     */
    override fun isConnected(): Boolean = storageRepository.isActive()
    override fun isHost(): Boolean = meetingRepository.isHost()
    override fun isRecording(): Boolean = meetingRepository.isMuted()
    override fun getPageCount(): Int = meetingRepository.getParticipantCount()
    override fun isVideoFeedLimitReached(): Boolean = meetingRepository.isVideoFeedLimitReached()
    override fun getWaitingRoomState(): LiveData<Boolean> = meetingRepository.observeMicrophoneEnabled()
    override suspend fun leaveMeeting(): MultiShareConfig = meetingRepository.fetchCallRating()
    override fun clearErrors() = meetingRepository.disconnect()
    override suspend fun sendReaction(reaction: NotesRecipient?) = meetingRepository.sendReaction(reaction)

    override suspend fun submitSurvey(message: String?) {
        meetingRepository.sendChatMessage(message)
    }

    override suspend fun handleScreenShareResult(intent: Intent?, granted: Boolean) = meetingRepository.handleIntent(intent, granted)
    override suspend fun setRecording(muted: Boolean) = meetingRepository.setMuteAll(muted)

    override suspend fun setAudioMuteRequest(mute: Boolean?) {
        val participants = getParticipantsSnapshot()
        // Without a requested value, an enabled entry is preferred over a disabled one.
        val targetParticipant = if (mute == null) {
            // Booleans order false before true, so this picks an enabled entry if any exists, and
            // otherwise the first entry. Among several enabled entries, the first one wins. An
            // empty snapshot yields null.
            participants.maxByOrNull { it.isEnabled }
        } else {
            // For example, with [A disabled, B enabled], mute=false picks A and mute=true picks B.
            // If no entry matches, the result is null.
            participants.find { it.isEnabled == mute }
        }
        // A null participant or a null name is still forwarded, so setChatFilter may receive null.
        setMeetingCode(targetParticipant?.name)
    }

    override suspend fun startScreenShare() = meetingRepository.endMeeting()
    override suspend fun endMeeting() = meetingRepository.stopTimer()

    override suspend fun requestUnmute() {
        meetingRepository.startRecording()
    }

    override suspend fun updateRole(settings: MeetingSecuritySettings?) = meetingRepository.updateLocalState(settings)
    override suspend fun updatePreviewSize(size: Size?) = meetingRepository.setPreviewSize(size)
    override suspend fun leaveRoom() {
        // Each missing step ends the call without changing anything. The steps are: no meeting id,
        // no entry named like it, no entry with the opposite flag, or a null name on that entry.
        val localAddress = meetingRepository.getMeetingId() ?: return
        val participants = getParticipantsSnapshot()
        // The local entry is matched by comparing its name to the meeting id. For example, id "a"
        // with [a enabled, b disabled, c disabled] finds "a" here and later selects "b".
        val localParticipant = participants.find { it.name == localAddress } ?: return
        val isEnabled = localParticipant.isEnabled
        // Switch to the first entry whose flag differs from the current one.
        val otherParticipant = participants.firstOrNull { it.isEnabled != isEnabled } ?: return
        val targetAddress = otherParticipant.name ?: return
        setMeetingCode(targetAddress)
    }

    override suspend fun setAudioEnabled(enabled: Boolean) = meetingRepository.setVideoStreaming(enabled)

    override fun isLocalAudioMuted(): Boolean {
        return meetingRepository.isPinnedMode()
    }

    override fun setLayoutMode(event: MeetingEvent?) = meetingRepository.setPollState(event)
    override fun setMuted(muted: Boolean) = meetingRepository.setNoiseSuppression(muted)
    override fun setVideoRouted(enabled: Boolean) = meetingRepository.setAudioEnabled(enabled)
    /**
     * The same flag goes to both stores, with the storage store written first.
     */
    override fun setHandRaised(raised: Boolean) {
        storageRepository.setAnonymous(raised)
        meetingRepository.setScreenShareAllowed(raised)
    }

    /**
     * Stores the page as the star rating and as the active tab. getParticipantCount later reads
     * the star rating.
     */
    override fun setCurrentPage(page: Int) {
        storageRepository.setStarRating(page)
        meetingRepository.setActiveTab(page)
    }
    override fun setPage(volume: Int) = meetingRepository.setVolumeLevel(volume)
    /**
     * true maps to BLUR and false to NONE. Writing the session here is what getCameraState
     * observes.
     */
    override fun setAudioRouted(blur: Boolean) {
        val effect = if (blur) BackgroundEffect.BLUR else BackgroundEffect.NONE
        storageRepository.setSession(effect)
        meetingRepository.setRecordingState(effect)
    }

    override fun setBackgroundBlur(speakerOn: Boolean) = meetingRepository.setSharingEnabled(speakerOn)
    override fun setVideoQuality(mode: Int) = meetingRepository.setLayoutMode(mode)
    override fun setDisplayOptions(videoQuality: VideoQuality) = meetingRepository.setConnectionStatus(videoQuality)
    override fun setLayout(quality: Int) = meetingRepository.setCameraQuality(quality)
    override fun setMeetingState(quality: Quality?) = meetingRepository.setVideoStream(quality)
    override fun setStartTime(speakerId: Long) = meetingRepository.setDefaultSpeakerId(speakerId)
    override fun getMeetingLocked(): LiveData<Boolean> = meetingRepository.observeDataSaver()
    override fun setCameraEnabled(enabled: Boolean, mode: PauseReason?) = meetingRepository.setMeetingMode(enabled, mode)
    override fun setMicrophoneEnabled(enabled: Boolean, mode: PauseReason?) = meetingRepository.setSpeakerMode(enabled, mode)
    override fun setPreviewSize(size: Size) = meetingRepository.setVideoSize(size)
    override fun setChatOpen(locked: Boolean) = meetingRepository.setMeetingLocked(locked)
    /**
     * This is the single point through which setAudioMuteRequest and leaveRoom apply their chosen
     * name.
     */
    override fun setMeetingCode(code: String?) = meetingRepository.setChatFilter(code)
    override fun stopScreenShare() = meetingRepository.resetState()
    override suspend fun confirmLeave() = meetingRepository.removeParticipant()
    override fun clearDialog() = storageRepository.clearSession()
    /**
     * The codec is forwarded only while the storage store reports active. Otherwise
     * setMeetingNotes receives null whatever codec was passed.
     */
    override fun addChatMessage(codec: VideoCodecType?) {
        if (storageRepository.isActive()) {
            meetingRepository.setMeetingNotes(codec)
        } else {
            meetingRepository.setMeetingNotes(null)
        }
    }

    override suspend fun joinMeeting(address: String?) {
        // Sixteen random signed 16-bit values, comma-separated.
        val random = Random
        // This spans the full signed 16-bit range. nextInt excludes its upper bound, so last + 1
        // is needed to make 32767 reachable.
        val range = -32768..32767
        // Each of the 16 values is drawn independently. The result looks like "-120,30511,...",
        // with 15 commas and no spaces.
        val code = IntArray(16) { random.nextInt(range.first, (range.last + 1)) }
            .joinToString(",")

        // The address is passed on unchanged and may be null.
        meetingRepository.inviteUser(address, code)
    }

    override suspend fun sendMessage(name: String?) = meetingRepository.setDisplayName(name)

    /**
     * Returns the observed value only if it is non-null and the stored list holds an entry of the
     * same type. For example, if the observed type is absent from the list, a new HANDSET value
     * with two null fields is returned instead.
     */
    override fun getParticipantFilter(): TypedValue {
        val currentValue = callConnectionRepository.observeMessages().value
        val existingFilter = callConnectionRepository.getMessages().find { it.type == currentValue?.type }
        return if (existingFilter == null || currentValue == null) TypedValue(AudioDeviceType.HANDSET, null, null) else currentValue
    }

    /**
     * The added entry becomes visible to getSelectedParticipants and to the list lookup in
     * getParticipantFilter.
     */
    override fun selectParticipant(device: TypedValue) = callConnectionRepository.addMessage(device)
    override fun addListener(mode: VideoMode) = meetingRepository.setUiState(mode)
}
