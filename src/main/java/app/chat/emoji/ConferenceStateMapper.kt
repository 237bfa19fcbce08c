package app.chat.emoji

import app.call.media.Quality
import app.janus.connection.MeetingState
import app.meeting2.ConferenceState
import net.evvotec.logger.LoggerFactory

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
}
