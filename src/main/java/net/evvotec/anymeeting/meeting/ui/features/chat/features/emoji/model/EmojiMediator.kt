/*
 * Merges incoming emoji reactions and the local attendee's identity into one stream of reaction
 * events to display. The attendee source keeps senderId and senderName current. Each incoming
 * reaction is checked against senderId, so echoes of the user's own reactions can be filtered only
 * after attendee data has arrived. Local reactions skip the filter and go out directly through
 * sendReaction, carrying the stored senderName and the given rect.
 */
package net.evvotec.anymeeting.meeting.ui.features.chat.features.emoji.model

import android.graphics.RectF
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import attendee.AttendeeData
import emoji.EmojiReactionEvent
import app.livedata3.Event
import net.evvotec.anymeeting.extensions.livedata.getBooleanOrFalse
import net.evvotec.anymeeting.extensions.livedata.setEvent
import net.evvotec.anymeeting.extensions.livedata.toActiveEventMediator
import net.evvotec.anymeeting.meeting.domain.model.conference.ReactionType
import reaction.EmojiReactionData

class EmojiMediator(
    emojiReaction: LiveData<Event<EmojiReactionData>>,
    data: LiveData<AttendeeData>,
    incomingReactionsDisabled: LiveData<Boolean>,
) : MediatorLiveData<Event<EmojiReactionEvent>>() {
    /**
     * Null until the attendee source delivers. While it is null, an incoming reaction whose
     * senderId is also null compares equal and is dropped.
     */
    private var senderId: String? = null
    private var senderName: String? = null

    init {
        addSource(data, ::updateSender)
        val emojiReactionLiveData = emojiReaction.toActiveEventMediator()
        addSource(emojiReactionLiveData) { data ->
            // Own reactions are not shown again when they come back from the server
            if (senderId == data.senderId || incomingReactionsDisabled.getBooleanOrFalse()) {
                return@addSource
            }
            setEvent(EmojiReactionEvent(data.reactionType, d5.a_2.m0(data.senderName)))
        }
    }

    private fun updateSender(attendee: AttendeeData?) {
        senderId = attendee?.id
        senderName = attendee?.name?.let { d5.a_2.m0(it) }
    }

    fun sendReaction(reaction: ReactionType, rect: RectF?) =
        setEvent(EmojiReactionEvent(reaction, senderName, rect))
}
