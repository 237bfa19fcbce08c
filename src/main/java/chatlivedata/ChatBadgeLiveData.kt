/*
 * Turns the meeting's chat permission into a one-shot notice event for the chat panel, posted
 * again on each false value the source delivers.
 */
package chatlivedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.livedata3.Event
import app.livedata3.postEvent
import app.text2.ResourceText
import net.serverdata.newmeeting.R

/**
 * The chat panel's notice that the host turned the chat off: posted when the meeting's settings
 * say this attendee may not use the chat (only an explicit false; true and null, before the
 * settings are known, post nothing).
 */
class ChatBadgeLiveData(canUseChat: LiveData<Boolean?>) : MediatorLiveData<Event<ResourceText>>() {
    init {
        addSource(canUseChat) { if (it == false) postEvent(ResourceText(R.string.meeting_chat_disabled_security)) }
    }
}
