package app.livedata

import androidx.lifecycle.Observer
import app.attendee.list.AttendeeItem
import app.call.media.MeetingSecuritySettings
import app.databinding.ScreenShareBinding
import app.debug.DebugSettingsState
import app.livedata3.Event
import app.meeting.state.ConferenceStateObserver
import app.screenshare.annotation.AnnotationEvent
import app.screenshare.overlay.AnnotationOverlayWindow
import drawing.DrawingAvailability
import feedback.FeedbackType
import meeting.viewmodel.FullscreenAttendeeLiveData
import net.evvotec.anymeeting.meeting.ui.features.screensharein.ScreenShareInFragment
import net.evvotec.anymeeting.meeting.ui.features.screenshareout.ScreenShareOutFragment
import net.evvotec.anymeeting.meeting.ui.features.screenshareout.ScreenShareOutViewModel
import net.evvotec.anymeeting.ui.MainActivity
import net.evvotec.anymeeting.ui.features.accountmanager.AccountManagerLoginActivity
import net.evvotec.anymeeting.ui.features.home.HomeFragment
import net.evvotec.anymeeting.ui.features.settings.features.debugsettings.DebugSettingsFragment
import net.evvotec.anymeeting.ui.features.settings.features.sendfeedback.SendFeedbackFragment
import launcher.ShortcutsLiveData
import video.VideoModeIndicatorLiveData

// Forwards a LiveData change to the handler selected by switchId.
class CallbackRouter(val target: Any, val switchId: Int) : Observer<Any?> {

    /**
     * Branches cast t without checks; a source whose type differs from the branch throws at the
     * first change.
     */
    override fun onChanged(t: Any?) {
        when (switchId) {
            // Any change of the locked source sets true, whatever the new value is, including
            // false or null.
            0 -> (target as MeetingLockedLiveData).value = true
            1 -> FullscreenStateLiveData.onFullscreenChanged(target as FullscreenStateLiveData, t as Boolean)
            2 -> MeetingNotificationsMediator.onNotificationsChanged(
                target as MeetingNotificationsMediator,
                t as List<String?>
            )
            3 -> FullscreenMuteMediator.onMuteChanged(target as FullscreenMuteMediator, t as Boolean)
            4 -> ChatNotesButtonMediator.onChatSecurityChanged(
                target as ChatNotesButtonMediator,
                t as MeetingSecuritySettings
            )
            5 -> BadgeMediator.onEncryptionChanged(target as BadgeMediator, t as Boolean?)
            6 -> PagingIndicatorMediator.onBlockedChanged(target as PagingIndicatorMediator)
            7 -> CombinedVisibilityLiveData.updateAnyVisible(target as CombinedVisibilityLiveData)
            8 -> VideoOutBlockedLiveData.onVideoMuteChanged(target as VideoOutBlockedLiveData)
            9 -> VideoVisibilityLiveData.onSourceChanged(target as VideoVisibilityLiveData)
            // Here the target is the view binding, not the fragment, so the caller must register
            // the binding itself.
            10 -> ScreenShareInFragment.setDrawingEnabled(target as ScreenShareBinding, t as Boolean)
            11 -> ScreenShareInFragment.onVideoStateChanged(target as ScreenShareInFragment, t as Boolean?)
            12 -> DrawingAvailability.onDrawBlockedChanged(target as DrawingAvailability, t as Boolean?)
            // The target is the view model, although the handler sits on the fragment.
            13 -> ScreenShareOutFragment.onShareStateChanged(target as ScreenShareOutViewModel, t as Boolean)
            14 -> AnnotationOverlayWindow.onAnnotationEvent(target as AnnotationOverlayWindow, t as AnnotationEvent?)
            15 -> FullscreenAttendeeLiveData.updateAttendees(
                target as FullscreenAttendeeLiveData,
                t as Collection<AttendeeItem>
            )
            16 -> (target as VideoModeIndicatorLiveData).update()
            17 -> ConferenceStateObserver.onStateFlagChanged(target as ConferenceStateObserver, t as Boolean?)
            18 -> MainActivity.onMeetingActiveChanged(target as MainActivity, t as Boolean?)
            19 -> AccountManagerLoginActivity.handleError(target as AccountManagerLoginActivity, t as Event<String?>?)
            20 -> HomeFragment.navigateToAction(target as HomeFragment, t as Int?)
            21 -> ShortcutsLiveData.onCalendarStatusChanged(target as ShortcutsLiveData)
            22 -> DebugSettingsFragment.onExitRequested(target as DebugSettingsFragment, t as DebugSettingsState)
            else -> SendFeedbackFragment.showFeedbackType(target as SendFeedbackFragment, t as FeedbackType)
        }
    }
}
