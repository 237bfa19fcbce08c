package app.meeting.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import attendee.Attendant
import attendee.AttendeeNotification
import app.meeting2.ConferenceState
import app.meeting2.MeetingJoinInfo
import app.meeting2.VideoData
import app.meeting3.E2EEAvailability
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import app.livedata3.Event
import mapper.ConferenceMapper
import app.chat.emoji.ParticipantMapper
import mapper.SocketMapper
import net.evvotec.logger.Analytics
import app.meeting.notification.AttendeeNotificationData
import peer.MuteReason
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.call.config.VideoConnectionInfo
import app.call.media.PhoneInfo
import event.MeetingConnectionState

class MeetingRepository(
    private val scope: CoroutineScope,
    private val socketMapper: SocketMapper,
    private val conferenceMapper: ConferenceMapper,
    private val participantMapper: ParticipantMapper,
    private val attendees: StateFlow<Collection<Attendant>>,
    private val host: StateFlow<Boolean>,
    private val activeTalker: Flow<VideoConnectionInfo>,
    private val attendeeNotifications: Flow<AttendeeNotification>,
    private val videoOutMuteReason: Flow<String?>,
    private val privateChatEnabled: Flow<Boolean?>,
    annotationPeerState: Flow<RtcPeerState>,
    outgoingVideoConnection: Flow<VideoConnectionInfo>,
    outgoingVideoEnabled: Flow<Boolean?>,
    joinRequests: Flow<Collection<*>>,
    connectionInitialized: Flow<Boolean>,
    sipPeerState: Flow<RtcPeerState>,
    joinInfo: Flow<MeetingJoinInfo?>,
    phoneInfo: Flow<PhoneInfo?>,
    meetingUrl: Flow<String?>,
    meetingName: Flow<String?>,
    e2eeEnabled: Flow<Boolean>,
    maxE2eeAttendees: Flow<Int?>,
    conferenceStates: Flow<ConferenceState>,
    mediaChangesLive: LiveData<Pair<*, *>>
) {

    /**
     * Each set holds the reasons currently in force, so clearing one reason leaves the others in
     * place. Adding a reason twice keeps one entry, and one removal clears it.
     */
    private val videoOutMuteReasons = mutableSetOf<MuteReason>()
    private val videoInPauseReasons = mutableSetOf<MuteReason>()

    val annotationConnectionState: Flow<MeetingConnectionState> = annotationPeerState.map { state ->
        when (state) {
            RtcPeerState.DISCONNECTED, RtcPeerState.DISPOSED, RtcPeerState.ERROR -> MeetingConnectionState.DISCONNECTED
            RtcPeerState.CONNECTING, RtcPeerState.SWITCHING -> MeetingConnectionState.CONNECTING
            RtcPeerState.CONNECTED, RtcPeerState.RECONNECTED -> MeetingConnectionState.CONNECTED
        }
    }

    val outgoingVideoData: Flow<VideoData> =
        combine(outgoingVideoConnection, outgoingVideoEnabled, conferenceMapper::transformOutgoingVideoData)

    /**
     * Reports the count as a side effect for every emitted collection, and only while the flow is
     * being collected.
     */
    val attendeeJoinRequests: Flow<Collection<*>> = joinRequests.onEach {
        Analytics.setJoinRequestsCount(it.size)
    }

    val connectionInitState: Flow<Boolean> =
        combine(connectionInitialized, sipPeerState, socketMapper::transformConnectionInitState)

    val meetingJoinInfo: Flow<MeetingJoinInfo?> =
        combine(joinInfo, phoneInfo, meetingUrl, meetingName, socketMapper::transformMeetingJoinInfo)

    /**
     * Only attendees whose isActive is exactly true are counted, so a null isActive counts as
     * inactive. With a maximum of 10 and 11 active attendees, the over-limit flag is true; a null
     * maximum never sets it.
     */
    val e2eeAvailability: Flow<E2EEAvailability> =
        combine(attendees, e2eeEnabled, maxE2eeAttendees) { attendeeList, enabled, maxAttendees ->
            val count = attendeeList.filter { it.isActive == true }.size
            // Reports whether the attendee count is above the allowed maximum
            E2EEAvailability(enabled, maxAttendees, maxAttendees != null && count > maxAttendees)
        }

    /**
     * Filtering on the whole value drops only consecutive duplicates; a state that repeats after a
     * different one is still emitted.
     */
    val conferenceState: Flow<ConferenceState> = conferenceStates.distinctUntilChangedBy { it }

    /**
     * Each media change is wrapped in a fresh Event per emission.
     */
    val mediaChanges: LiveData<Event<Pair<*, *>>> = mediaChangesLive.map { Event(it) }

    fun isHost(): Boolean = host.value

    // A null reason means the outgoing video is reported as muted
    fun getVideoOutMuted(): Flow<Boolean> = videoOutMuteReason.map { it == null }

    /**
     * An unknown (null) setting is treated as disabled.
     */
    fun isPrivateChatFeatureEnabled(): Flow<Boolean> = privateChatEnabled.map { it ?: false }

    /**
     * Reads the attendee snapshot at the moment each talker change arrives; an attendee update
     * alone does not emit new video data.
     */
    fun getActiveTalkerVideoData(): Flow<VideoData> = activeTalker.map {
        participantMapper.toVideoData(it, attendees.value)
    }

    /**
     * The host flag is read when each notification arrives, not when the flow is built.
     */
    fun getAttendeeNotification(): Flow<AttendeeNotificationData> = attendeeNotifications.map {
        participantMapper.toNotificationData(it, isHost())
    }

    /**
     * The delay runs in its own coroutine, so calls made in quick succession are not cancelled and
     * each applies its change in turn after its own delay.
     */
    fun onAppVisible(visible: Boolean, delayMillis: Long) {
        scope.launch {
            delay(delayMillis)
            setVideoOutMuted(!visible, MuteReason.APP_VISIBILITY)
            setVideoInPaused(!visible, MuteReason.APP_VISIBILITY)
        }
    }

    fun setVideoOutMuted(muted: Boolean, reason: MuteReason) {
        if (muted) videoOutMuteReasons.add(reason) else videoOutMuteReasons.remove(reason)
    }

    fun setVideoInPaused(paused: Boolean, reason: MuteReason) {
        if (paused) videoInPauseReasons.add(reason) else videoInPauseReasons.remove(reason)
    }
}
