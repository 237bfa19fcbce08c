/*
 * Routes LiveData emissions to per-owner handlers: an owner builds a router with itself as target
 * and a fixed id, registers it as an observer or mediator source, and each onChanged call picks
 * one branch by that id. Each branch casts target, and usually the emitted value, to the type that
 * id expects, so an id must only be paired with a target of the matching class; a mismatched pair
 * throws ClassCastException on the first emission rather than at construction. Several branches
 * ignore the emitted value and let the target recompute from sources it already holds.
 */
package app.livedata

import androidx.lifecycle.Observer
import app.attendee.list.AttendeeItem
import app.call.media.MeetingSecuritySettings
import app.databinding.ScreenShareBinding
import app.livedata3.Event
import app.meeting.notification.MeetingNotification
import app.meeting.service.ConferenceStateObserver
import event.AnnotationEvent
import app.screenshare.overlay.AnnotationOverlayWindow
import drawing.DrawingAvailability
import meeting.viewmodel.FullscreenAttendeeLiveData
import net.evvotec.anymeeting.meeting.ui.features.screensharein.ScreenShareInFragment
import net.evvotec.anymeeting.meeting.ui.features.screenshareout.ScreenShareOutFragment
import net.evvotec.anymeeting.meeting.ui.features.screenshareout.ScreenShareOutViewModel
import net.evvotec.anymeeting.ui.MainActivity
import net.evvotec.anymeeting.ui.features.accountmanager.AccountManagerLoginActivity
import launcher.ShortcutsLiveData
import video.VideoModeIndicatorLiveData

// Forwards a LiveData change to the handler selected by switchId.
class CallbackRouter(val target: Any, val switchId: Int) : Observer<Any?> {

    /**
     * The when is a statement with no else branch, so an id that matches no branch is silently
     * ignored; casts to non-null types such as Boolean require the source to emit a non-null
     * value.
     */
    override fun onChanged(t: Any?) {
        when (switchId) {
            // The emitted value is not read: any change of this source sets the lock flag to true.
            0 -> (target as MeetingLockedLiveData).value = true
            1 -> FullscreenStateLiveData.onFullscreenChanged(target as FullscreenStateLiveData, t as Boolean)
            2 -> (target as MeetingNotificationsMediator).onNotificationsChanged(t as List<Event<MeetingNotification>>?)
            3 -> (target as FullscreenMuteMediator).onMuteChanged(t as Boolean)
            4 -> (target as ChatNotesButtonMediator).onChatSecurityChanged(t as MeetingSecuritySettings)
            // The nullable cast lets a null encryption state through to the handler.
            5 -> (target as BadgeMediator).onEncryptionChanged(t as Boolean?)
            6 -> (target as PagingIndicatorMediator).onBlockedChanged()
            7 -> CombinedVisibilityLiveData.updateAnyVisible(target as CombinedVisibilityLiveData)
            8 -> VideoOutBlockedLiveData.onVideoMuteChanged(target as VideoOutBlockedLiveData)
            9 -> VideoVisibilityLiveData.onSourceChanged(target as VideoVisibilityLiveData)
            // The emitted flag is written straight into the drawing view without going through a
            // handler.
            10 -> (target as ScreenShareBinding).drawingView.drawingEnabled = t as Boolean
            11 -> (target as ScreenShareInFragment).updateVideoProgressState()
            12 -> DrawingAvailability.onDrawBlockedChanged(target as DrawingAvailability, t as Boolean)
            // Only false stops sharing; a true emission does nothing.
            13 -> if (!(t as Boolean)) (target as ScreenShareOutViewModel).stopScreenShare()
            14 -> AnnotationOverlayWindow.onAnnotationEvent(target as AnnotationOverlayWindow, t as AnnotationEvent?)
            // Ids 20, 22 and 23 named handlers no class of this tree has (their targets observe
            // those sources themselves), and no router is built with them:
            15 -> FullscreenAttendeeLiveData.updateAttendees(
                target as FullscreenAttendeeLiveData,
                t as Collection<AttendeeItem>
            )
            16 -> (target as VideoModeIndicatorLiveData).updateIndicator()
            17 -> ConferenceStateObserver.onStateFlagChanged(target as ConferenceStateObserver, t as Boolean)
            18 -> (target as MainActivity).onMeetingActiveChanged(t as Boolean)
            19 -> (target as AccountManagerLoginActivity).handleError(t as Event<Int>)
            // 20 -> HomeFragment.navigateToAction(target as HomeFragment, t as Int?)
            21 -> (target as ShortcutsLiveData).updateShortcuts()
            // 22 -> DebugSettingsFragment.onExitRequested(target as DebugSettingsFragment, t as DebugSettingsState)
            // else -> SendFeedbackFragment.showFeedbackType(target as SendFeedbackFragment, t as FeedbackType)
        }
    }
}
