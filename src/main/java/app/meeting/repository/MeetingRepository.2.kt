package app.meeting.repository

import app.call.config.VideoConnectionInfo
import app.chat.emoji.EmojiConverter
import app.chat.emoji.ParticipantMapper
import app.emoji2.AttendeeEmoji
import app.livedata3.Event
import app.meeting2.EmojiReaction
import app.meeting2.EmojiReaction2
import app.model.attendee.Attendee
import app.model.attendee.InvitedAttendeeModel
import app.model.chat.ChatMessageModel
import app.model.chat.ChatRecipientModel
import attendee.InvitedAttendee
import chat.ChatMessage
import chat.ChatRecipient
import firebase.FirebaseInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.logger.Analytics
import stats.MeetingStats

/**
 * Each collect subscribes to upstream anew, so every collector gets its own mapping chain.
 */
class AttendeeFlow(
    private val upstream: Flow<*>,
    private val meetingRepository: MeetingRepository
) : Flow<Collection<Attendee>> {
    override suspend fun collect(collector: FlowCollector<Collection<Attendee>>) {
        upstream.collect(AttendeeFlowCollector(collector, meetingRepository))
    }
}

class AttendeeFlowCollector<T>(
    private val downstream: FlowCollector<Collection<Attendee>>,
    private val meetingRepository: MeetingRepository
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A value that is not a Collection throws ClassCastException here. The count is recorded
        // from the raw upstream size before mapping, so it reflects every participant received.
        val participants = value as Collection<*>
        Analytics.setAttendeeCount(participants.size)

        val mapped = meetingRepository.socketMapper
            .mapParticipants(participants, meetingRepository.isHost)
        downstream.emit(mapped)
    }
}

class ChatRecipientFlow(
    private val upstream: Flow<*>,
    private val participantMapper: ParticipantMapper
) : Flow<ChatRecipientModel?> {
    override suspend fun collect(collector: FlowCollector<ChatRecipientModel?>) {
        upstream.collect(ChatRecipientFlowCollector(collector, participantMapper))
    }
}

class ChatRecipientFlowCollector<T>(
    private val downstream: FlowCollector<ChatRecipientModel?>,
    private val participantMapper: ParticipantMapper
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A null recipient is passed on as null rather than skipped, so downstream sees the
        // recipient being cleared.
        val recipient = value as ChatRecipient?
        downstream.emit(recipient?.let {
            ChatRecipientModel(it.id, it.name)
        })
    }
}

class NotNullFlow(private val upstream: Flow<*>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(NotNullFlowCollector(collector))
    }
}

class NotNullFlowCollector<T>(private val downstream: FlowCollector<Boolean>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A null value gives false and any VideoConnectionInfo gives true; a non-null value of
        // another type throws ClassCastException.
        downstream.emit(value as VideoConnectionInfo? != null)
    }
}

class ClearChatNotifyFlow(private val upstream: Flow<*>) : Flow<Event<Boolean>> {
    override suspend fun collect(collector: FlowCollector<Event<Boolean>>) {
        upstream.collect(ClearChatNotifyFlowCollector(collector))
    }
}

class ClearChatNotifyFlowCollector<T>(private val downstream: FlowCollector<Event<Boolean>>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The content of the upstream value is ignored; every emission, null included, becomes a
        // new Event(true).
        downstream.emit(Event(true))
    }
}

class AttendeeListFlow(
    private val upstream: Flow<*>,
    private val participantMapper: ParticipantMapper
) : Flow<Collection<InvitedAttendeeModel>> {
    override suspend fun collect(collector: FlowCollector<Collection<InvitedAttendeeModel>>) {
        upstream.collect(AttendeeListFlowCollector(collector, participantMapper))
    }
}

class AttendeeListFlowCollector<T>(
    private val downstream: FlowCollector<Collection<InvitedAttendeeModel>>,
    private val participantMapper: ParticipantMapper
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast is unchecked, so a wrong element type only fails later, where an element is
        // read. Attendees with a null name are dropped, so the result can be shorter than the
        // input, and empty input still emits an empty list.
        val invitedAttendees = value as Collection<InvitedAttendee>
        val mapped = invitedAttendees.mapNotNull {
            it.name?.let { name ->
                InvitedAttendeeModel(
                    it.trackingId,
                    name,
                    it.imageURL,
                    when (it.responseStatus) {
                        "tentative" -> 4
                        "accepted" -> 2
                        "declined" -> 3
                        else -> 1
                    }
                )
            }
        }
        downstream.emit(mapped)
    }
}

class FirebaseInfoFlowCollector<T>(
    private val downstream: FlowCollector<MeetingStats?>,
    private val meetingRepository: MeetingRepository
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Null info becomes null stats; only data is carried into MeetingStats.
        downstream.emit((value as FirebaseInfo?)?.let {
            MeetingStats(it.data)
        })
    }
}

class EmojiReactionFlow(
    private val upstream: Flow<*>,
    private val meetingRepository: MeetingRepository
) : Flow<EmojiReaction> {
    override suspend fun collect(collector: FlowCollector<EmojiReaction>) {
        upstream.collect(EmojiReactionFlowCollector(collector, meetingRepository))
    }
}

class EmojiReactionFlowCollector<T>(
    private val downstream: FlowCollector<EmojiReaction>,
    private val meetingRepository: MeetingRepository
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A null emoji emits nothing, as does an unknown reaction type.
        val sentReaction = value as AttendeeEmoji?
        val reactionType = sentReaction?.reaction?.let { EmojiReaction2.fromValue(it) }
        // Reactions without a known type are skipped
        if (sentReaction != null && reactionType != null) {
            downstream.emit(
                EmojiReaction(
                    sentReaction.attendantId,
                    sentReaction.attendantName,
                    reactionType
                )
            )
        }
    }
}

class ReactionListFlow(
    private val upstream: Flow<*>,
    private val emojiConverter: EmojiConverter
) : Flow<List<ChatMessageModel>> {
    override suspend fun collect(collector: FlowCollector<List<ChatMessageModel>>) {
        upstream.collect(ReactionListFlowCollector(collector, emojiConverter))
    }
}

class ReactionListFlowCollector<T>(
    private val downstream: FlowCollector<List<ChatMessageModel>>,
    private val emojiConverter: EmojiConverter
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val reactions = value as List<ChatMessage>
        // Messages the converter maps to null are dropped; an empty list is still emitted
        // downstream.
        downstream.emit(reactions.mapNotNull { emojiConverter.mapIncomingMessage(it) })
    }
}
