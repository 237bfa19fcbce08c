package app.chat.emoji

import app.call.media.Quality
import app.janus.connection.MeetingState
import app.meeting2.ConferenceState
import net.evvotec.logger.LoggerFactory
import app.call.media.PhoneInfo
import app.meeting2.MeetingJoinInfo
import app.meeting2.RecordingState
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState

/**
 * Translates connection-layer meeting states into the UI-facing ConferenceState, one to one.
 */
class ConferenceStateMapper {

    private companion object {
        /**
         * Maps each Quality to its lowercase label.
         */
        private val levelNames = mapOf(
            Quality.OFF to "off",
            Quality.LOW to "low",
            Quality.MEDIUM to "medium",
            Quality.HIGH to "high"
        )
    }

    private val logger = LoggerFactory.createLogger(
        "ApiDataMapper",
        "Meeting connection"
    )

    fun mapState(state: MeetingState): ConferenceState {

        // The when is exhaustive with no else, so adding a MeetingState value fails to compile
        // until it is mapped here.
        val ms: ConferenceState = when (state) {
            MeetingState.UNKNOWN -> ConferenceState.IDLE
            MeetingState.INITIALIZING -> ConferenceState.CONNECTING
            MeetingState.RUNNING -> ConferenceState.CONNECTED
            MeetingState.ENDING -> ConferenceState.ENDING
            MeetingState.ERROR -> ConferenceState.ERROR
            MeetingState.CLOSED -> ConferenceState.CLOSED
        }
        logger.d("transformConferenceState fs $state -> $ms")
        return ms
    }

    /**
     * The join info as the node updates it: its login URL, title and dial-in numbers replace
     * those of the join response once the node has sent them.
     */
    fun toMeetingJoinInfo(
        info: MeetingJoinInfo,
        attendeeLoginUrl: String?,
        title: String?,
        phoneInfo: PhoneInfo?
    ): MeetingJoinInfo = info.copy(
        attendeeLoginUrl = attendeeLoginUrl ?: info.attendeeLoginUrl,
        title = title ?: info.title,
        phoneNumberFree = phoneInfo?.phoneNumberFree ?: info.phoneNumberFree,
        phoneNumberToll = phoneInfo?.phoneNumberToll ?: info.phoneNumberToll,
        presenterPIN = phoneInfo?.presenterPIN ?: info.presenterPIN,
        attendeePIN = phoneInfo?.attendeePIN ?: info.attendeePIN
    )

    /**
     * The node's "recording-status" (isRecording, hasRecording) as the meeting screens read it; the
     * node tells it of the meeting the app is in, so the meeting runs (isActive).
     */
    fun toRecordingState(state: app.call.media.RecordingState): RecordingState =
        RecordingState(isActive = true, canRecord = state.hasRecording, recording = state.isRecording)

    /**
     * Audio is active once the media session has started and the audio connection is connected.
     */
    fun isAudioActive(sessionStarted: Boolean, audioState: RtcPeerState): Boolean =
        sessionStarted && audioState == RtcPeerState.CONNECTED
}
