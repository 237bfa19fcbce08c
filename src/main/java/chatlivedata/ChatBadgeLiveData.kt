package chatlivedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * Whether the meeting's settings let this attendee use the chat, null until they are known.
 */
class ChatBadgeLiveData(canUseChat: LiveData<Boolean?>) : MediatorLiveData<Boolean?>() {
    init {
        addSource(canUseChat) { value = it }
    }
}
