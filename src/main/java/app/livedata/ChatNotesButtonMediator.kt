/*
 * Produces the tab state for either the chat button or the notes button, chosen once by mode at
 * construction. Init wires the three generic sources to a different set of callbacks for each
 * mode. Each callback updates shared fields and then rebuilds the whole MeetingTabState through
 * updateChatState or updateNotesState. The four fields mean different things in each mode, so
 * changing one path must keep the other path's reading intact.
 */
package app.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.call.media.MeetingSecuritySettings
import app.livedata3.distinctUntilChanged
import app.ui.model.MeetingTab
import app.ui.model.MeetingTabState
import net.serverdata.newmeeting.R

/**
 * Builds the chat button state, or the notes button state when [mode] is 1.
 *
 * Chat: data1 = hasUnreadMessages, data2 = meetingSecuritySettings, data3 = endToEndEncryptionEnabled.
 * Notes: data1 = meetingSecuritySettings, data2 = endToEndEncryptionEnabled, data3 = notesFeatureAvailable.
 */
@Suppress("UNCHECKED_CAST")
class ChatNotesButtonMediator(
    data: MutableLiveData<MeetingTab>,
    data1: LiveData<*>,
    data2: LiveData<*>,
    data3: LiveData<*>,
    mode: Int
) : MediatorLiveData<MeetingTabState>() {

    private var hasNewMessages = false
    private var isNotesMode = false
    private var chatAllowed = false
    private var chatRestricted = false

    /**
     * The casts are unchecked because of generic erasure, so sources must follow the order the
     * KDoc gives for the mode, and a mismatched type shows up only when a value reaches a
     * callback; any mode other than 1 selects chat.
     */
    init {
        if (mode != 1) {
            // Chat mode counts as allowed until a security setting arrives; notes mode leaves
            // chatAllowed false until its availability flag emits true.
            chatAllowed = true
            addSource(data) { onChatModeChanged(it) }
            addSource((data1 as LiveData<Boolean>).distinctUntilChanged()) { onNewMessagesChanged(it) }
            addSource(data2 as LiveData<MeetingSecuritySettings>) { onChatPermissionChanged(it) }
            addSource(data3 as LiveData<Boolean>) { onRestrictionUpdated(it) }
        } else {
            addSource(data) { onNotesModeChanged(it) }
            addSource(data1 as LiveData<MeetingSecuritySettings>) { onChatSecurityChanged(it) }
            addSource(data2 as LiveData<Boolean>) { onRestrictedChanged(it) }
            addSource(data3 as LiveData<Boolean>) { onChatAllowedChanged(it) }
        }
    }

    private fun onChatAllowedChanged(isChatEnabled: Boolean?) {
        chatAllowed = isChatEnabled == true
        updateNotesState()
    }

    internal fun onNewMessagesChanged(hasNewMessages: Boolean) {
        this.hasNewMessages = hasNewMessages
        updateChatState()
    }

    fun onChatPermissionChanged(settings: MeetingSecuritySettings?) {
        chatAllowed = settings?.canUseChat == true
        updateChatState()
    }

    private fun onRestrictionUpdated(restricted: Boolean?) {
        chatRestricted = restricted == true
        updateChatState()
    }

    private fun onChatModeChanged(mode: MeetingTab?) {
        isNotesMode = mode == MeetingTab.CHAT
        updateChatState()
    }

    /**
     * In notes mode hasNewMessages holds the canUseNotes setting, and updateNotesState treats it
     * as a required condition.
     */
    fun onChatSecurityChanged(meetingSecuritySettings: MeetingSecuritySettings?) {
        hasNewMessages = meetingSecuritySettings?.canUseNotes == true
        updateNotesState()
    }

    fun onRestrictedChanged(restricted: Boolean?) {
        chatRestricted = restricted == true
        updateNotesState()
    }

    private fun onNotesModeChanged(mode: MeetingTab?) {
        isNotesMode = mode == MeetingTab.NOTES
        updateNotesState()
    }

    private fun updateChatState() {
        val isEnabled = chatAllowed && !chatRestricted
        // For example, allowed, not restricted and with new messages gives enabled, an alert and
        // cd_chat_new_messages; restricted gives disabled, no alert and cd_chat_disabled even with
        // new messages.
        val showAlert = isEnabled && hasNewMessages
        value = MeetingTabState(
            isSelected = isNotesMode,
            isEnabled = isEnabled,
            displayAlert = showAlert,
            counter = 0,
            description = getContentDescriptionRes(isEnabled, hasNewMessages)
        )
    }

    private fun updateNotesState() {
        // Notes are enabled only when the availability flag and canUseNotes hold and there is no
        // restriction; no alert, counter or description is ever set here.
        val isEnabled = chatAllowed && !chatRestricted && hasNewMessages
        value = MeetingTabState(isSelected = isNotesMode, isEnabled = isEnabled, displayAlert = false)
    }

    private fun getContentDescriptionRes(isEnabled: Boolean, hasNewMessages: Boolean): Int =
        when {
            !isEnabled -> R.string.cd_chat_disabled
            hasNewMessages -> R.string.cd_chat_new_messages
            else -> R.string.cd_chat
        }
}
