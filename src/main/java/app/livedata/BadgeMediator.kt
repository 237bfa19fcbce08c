/*
 * Combines unread-message, security, encryption, join-request and raised-hand sources into one
 * Boolean badge flag. Each source callback stores its part in a field and then calls updateValue,
 * which recomputes the flag from all cached fields, so emissions can arrive in any order. As a
 * MediatorLiveData, it observes the sources only while it has active observers, and it has no
 * value until a source emits.
 */
package app.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.call.media.MeetingSecuritySettings
import app.livedata3.distinctUntilChanged
import app.livedata3.setIfChanged
import app.model.attendee.AttendeeJoinRequest

class BadgeMediator(
    hasUnreadMessages: LiveData<Boolean>,
    meetingSecuritySettings: LiveData<MeetingSecuritySettings>,
    endToEndEncryptionEnabled: LiveData<Boolean>,
    attendeeJoinRequests: LiveData<Collection<AttendeeJoinRequest>>,
    raisedHands: LiveData<List<Long>>
) : MediatorLiveData<Boolean>() {
    private var hasUnreadMessages = false
    private var hasJoinRequests = false
    private var hasRaisedHands = false
    private var endToEndEnabled = false
    /**
     * Starts true, but a settings emission that is null or has canUseChat false turns it off.
     */
    private var securityAllowsBadge = true

    init {
        addSource(hasUnreadMessages.distinctUntilChanged()) { onUnreadMessagesChanged(it) }
        addSource(meetingSecuritySettings) { onSecuritySettingsChanged(it) }
        addSource(endToEndEncryptionEnabled) { onEncryptionChanged(it) }
        addSource(attendeeJoinRequests) { onJoinRequestsChanged(it) }
        addSource(raisedHands) { onRaisedHandsChanged(it) }
    }

    private fun onUnreadMessagesChanged(unread: Boolean) {
        hasUnreadMessages = unread
        updateValue()
    }

    private fun onRaisedHandsChanged(raisedHands: List<Long>) {
        hasRaisedHands = raisedHands.isNotEmpty()
        updateValue()
    }

    fun onEncryptionChanged(isEnabled: Boolean?) {
        endToEndEnabled = isEnabled == true
        updateValue()
    }

    private fun onSecuritySettingsChanged(meetingSecuritySettings: MeetingSecuritySettings?) {
        securityAllowsBadge = meetingSecuritySettings?.canUseChat == true
        updateValue()
    }

    private fun onJoinRequestsChanged(requests: Collection<AttendeeJoinRequest>) {
        hasJoinRequests = requests.isNotEmpty()
        updateValue()
    }

    private fun updateValue() {
        // Raised hands or join requests light the badge on their own. Unread messages count only
        // when chat is allowed and encryption is off: for example, unread true, canUseChat true
        // and encryption on give false unless hands or requests exist.
        setIfChanged(hasRaisedHands || hasJoinRequests || securityAllowsBadge && !endToEndEnabled && hasUnreadMessages)
    }
}
