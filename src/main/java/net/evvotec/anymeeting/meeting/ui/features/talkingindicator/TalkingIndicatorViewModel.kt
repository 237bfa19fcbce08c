/*
 * Derives the talking indicator's speaker list from the state store's attendee updates.
 */
package net.evvotec.anymeeting.meeting.ui.features.talkingindicator

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import meeting.config.MeetingStateStore
import app.livedata3.mapTo
import net.evvotec.anymeeting.common.R
import app.text2.PlainText
import app.text2.ResourceText
import app.text2.ResourceText2

class TalkingIndicatorViewModel(stateStore: MeetingStateStore) : ViewModel() {

    /**
     * Keeps attendees who are talking and not muted, in the store's order. Those without a usable
     * name are dropped, not shown blank.
     */
    val speakerNames: LiveData<List<ResourceText2>> = stateStore.notifications.mapTo { attendees ->
        attendees.filter { attendee -> attendee.isTalking && !attendee.isAudioMuted }.mapNotNull { attendee ->
            val displayName = attendee.displayName
            when {
                displayName == null -> null
                displayName.isNotEmpty() -> PlainText(displayName)
                // For an empty name, only named phone users get the generic phone caller text.
                attendee.isNamedPhoneUser -> ResourceText(R.string.phone_caller_name)
                else -> null
            }
        }
    }
}
