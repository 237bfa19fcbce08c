package app.meeting.repository

import attendee.MuteState
import attendee.PhoneUserInfo
import chat.ChatNotice
import chat.ReceivedChatMessage
import conference.ConferenceData
import app.call.media.NodeConnectionInfo
import meeting.errors.MeetingError
import events.MeetingErrorData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.chat.emoji.ConferenceStateMapper
import app.chat.emoji.EmojiConverter
import app.chat.emoji.ParticipantMapper
import app.meeting2.ConferenceState
import app.meeting2.MuteAction
import chat.ChatMessage
import network.ConnectionState
import phone.PhoneAttendee
import stats.MeetingStats
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MeetingRepository @Inject constructor(private val emojiConverter: EmojiConverter,
                                            private val socketMapper: SocketMapper,
                                            private val participantMapper: ParticipantMapper,
                                            private val conferenceStateMapper: ConferenceStateMapper) {

/**
 * Adapts any emitted value to Boolean by casting it to NodeConnectionInfo?; a value of another
 * type fails with ClassCastException at emit time.
 */
private class HostFlowCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {
        override suspend fun emit(value: T) {
            // A null connection info, or one without the host flag, reports false, so downstream
            // treats "unknown" the same as "not host".
            collector.emit(
                (value as NodeConnectionInfo?)?.isHost ?: false
            )
        }
    }

    /**
     * Cold wrapper: every collect starts a fresh collection of the source flow, so each collector
     * gets its own upstream subscription.
     */
    private inner class HostFlow(
        private val flow: Flow<NodeConnectionInfo?>
    ) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            flow.collect(HostFlowCollector(collector))
        }
    }

    private inner class MuteActionFlow(
        private val flow: Flow<MuteState>
    ) : Flow<MuteAction> {
        override suspend fun collect(collector: FlowCollector<MuteAction>) {
            flow.collect(MuteActionCollector(collector))
        }
    }

    // The resulting action depends on whether the current user is the host.
    private inner class MuteActionCollector<T>(
        private val collector: FlowCollector<MuteAction>
    ) : FlowCollector<T> {
        override suspend fun emit(value: T) {
            // isHost is read at each emission, not captured when collection starts, so the same
            // MuteState can map to different actions if host status changes mid-stream.
            collector.emit(socketMapper.mapMuteAction(value as MuteState, isHost))
        }
    }

    private inner class MappedListFlow(
        private val flow: Flow<List<ChatMessage>>
    ) : Flow<List<ChatNotice>> {
        override suspend fun collect(collector: FlowCollector<List<ChatNotice>>) {
            flow.collect(MappedListCollector(collector))
        }
    }

    private inner class MappedListCollector<T>(
        private val collector: FlowCollector<List<ChatNotice>>
    ) : FlowCollector<T> {
            /**
             * The cast is unchecked because of generic erasure; only the outer list type is
             * verified, and a wrong element type surfaces later inside decodeMessages.
             */
            override suspend fun emit(value: T) {
                collector.emit(emojiConverter.decodeMessages(value as List<ChatMessage>))
            }
    }

    private inner class LastChatMessageFlow(
        private val flow: Flow<ChatMessage>
    ) : Flow<ReceivedChatMessage> {
        override suspend fun collect(collector: FlowCollector<ReceivedChatMessage>) {
            flow.collect(LastChatMessageCollector(collector))
        }
    }

    private inner class LastChatMessageCollector<T>(
        private val collector: FlowCollector<ReceivedChatMessage>
    ) : FlowCollector<T> {
        override suspend fun emit(value: T) {
            collector.emit(emojiConverter.mapMessage(value as ChatMessage))
        }
    }

    private inner class PhoneUsersFlow(
        private val flow: Flow<Collection<PhoneUserInfo>>
    ) : Flow<Collection<PhoneAttendee>> {
        override suspend fun collect(collector: FlowCollector<Collection<PhoneAttendee>>) {
            flow.collect(PhoneUsersCollector(collector))
        }
    }

    private inner class PhoneUsersCollector<T>(
        private val collector: FlowCollector<Collection<PhoneAttendee>>
    ) : FlowCollector<T> {
        /**
         * Each emission maps the entire collection again, so downstream always receives a complete
         * replacement, never a delta.
         */
        override suspend fun emit(value: T) {
            collector.emit(participantMapper.mapPhoneUsers(value as Collection<PhoneUserInfo>))
        }
    }

    private inner class MeetingErrorFlow(
        private val flow: Flow<MeetingErrorData?>
    ) : Flow<MeetingError?> {
        override suspend fun collect(collector: FlowCollector<MeetingError?>) {
            flow.collect(MeetingErrorCollector(collector))
        }
    }

    private inner class MeetingErrorCollector<T>(
        private val collector: FlowCollector<MeetingError?>
    ) : FlowCollector<T> {
        /**
         * Nulls pass through the cast, so a cleared error still reaches the mapper rather than
         * being dropped.
         */
        override suspend fun emit(value: T) {
            collector.emit(participantMapper.mapMeetingError(value as MeetingErrorData?))
        }
    }

    private inner class ConferenceStateFlow(
        private val flow: Flow<ConferenceData>
    ) : Flow<ConferenceState> {
        override suspend fun collect(collector: FlowCollector<ConferenceState>) {
            flow.collect(ConferenceStateCollector(collector))
        }
    }

    private inner class ConferenceStateCollector<T>(
        private val collector: FlowCollector<ConferenceState>
    ) : FlowCollector<T> {
        override suspend fun emit(value: T) {
            collector.emit(conferenceStateMapper.map(value as ConferenceData))
        }
    }

    /**
     * Not an inner class because it needs no repository members, unlike the mapper-backed flows.
     */
    private class NotConnectedFlow(
        private val flow: Flow<ConnectionState>
    ) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            flow.collect(NotConnectedCollector(collector))
        }
    }

    /**
     * Collects the negated connected state; emits one Boolean per upstream state, including
     * repeated equal values, since nothing here deduplicates.
     */
    private class NotConnectedCollector<T>(
        private val collector: FlowCollector<Boolean>
    ) : FlowCollector<T> {
        override suspend fun emit(value: T) {
            collector.emit((value as ConnectionState).isNotConnected)
        }
    }


    private inner class MappedFlow(
        private val flow: Flow<MeetingStats>
    ) : Flow<MeetingStats> {
        override suspend fun collect(collector: FlowCollector<MeetingStats>) {
            flow.collect(FirebaseInfoFlowCollector(collector))
        }
    }

    private inner class FirebaseInfoFlowCollector(
        private val collector: FlowCollector<MeetingStats>
    ) : FlowCollector<MeetingStats> {
        /**
         * Rebuilds each incoming stats value with attendees taken from meetingStats.meetingStats
         * rather than from the value itself, keeping the value's own chat. The last argument is
         * true unless the stored entity says videoHostOnly, and a missing entity counts as not
         * host-only.
         */
        override suspend fun emit(value: MeetingStats) {
            collector.emit(
                value.updated(
                    meetingStats.meetingStats.attendees.values.toList(),
                    value.chat,
                    !(sharedPreferences.entity?.videoHostOnly ?: false))
            )
        }
    }
}
