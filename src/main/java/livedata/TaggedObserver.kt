package livedata

import androidx.lifecycle.Observer
import calendar.livedata.CalendarEventsStore
import databinding.FragmentOutgoingVideoEnlargedBinding
import drivingmode.DrivingModeTapLiveData
import drivingmode.MicIconLiveData
import app.e2ee.host.DisableHostFlowDialog
import app.meeting.effects.RaisedHandsLiveData
import app.livedata.FullscreenMuteMediator
import app.livedata.FullscreenStateLiveData
import app.livedata.NeitherActiveMediator
import app.livedata.SecuritySettingsLiveData
import app.livedata.TabCounterMediator
import app.livedata.VideoOutBlockedLiveData
import app.livedata.VideoQualityMediator
import app.meeting2.VideoData
import app.meeting2.WaitingRoomLiveData
import net.evvotec.anymeeting.meeting.ui.features.MeetingHostFragment
import net.evvotec.anymeeting.meeting.ui.features.common.media.MediaOptionsFragment
import net.evvotec.anymeeting.meeting.ui.features.e2e.attendee.EndToEndAttendeeFragment
import net.evvotec.anymeeting.meeting.ui.features.video.view.TextureVideoView
import app.meeting.notification.ChatAvailabilityMediator
import app.screenshare.overlay.ScreenShareOverlayWindow
import app.ui.model.MeetingTab
import user.info.UserInfo
import app.model.attendee.Attendee
import option.MediaOption

// Shared observer: the tag selects which callback of the target receives the value.
class TaggedObserver(@JvmField val target: Any, @JvmField val tag: Int): Observer<Any?> {
    override fun onChanged(value: Any?) {
        // The tag is fixed when the observer is built and must match the target's type. Any tag
        // outside 0..28 falls to the else branch, where a mismatched target fails the cast with
        // ClassCastException.
        when (tag) {
            // CombinedLiveData registers its user-info source with tag 0 here.
            0 -> CombinedLiveData.onSecondChanged(target as CombinedLiveData, value as UserInfo?)
            // Tags 1, 3-6, 10-12 and 20 named handlers no class of this tree has (their targets
            // observe those sources themselves), and no observer is built with them:
            // 1 -> InviteAttendeesFragment.updateDividers(target as InviteAttendeesFragment, value as Boolean?)
            // The value is ignored: any emission from the source triggers a refresh.
            2 -> CalendarEventsStore.update(target as CalendarEventsStore)
            // 3 -> LobbyLockFragment.showHostMessage(target as LobbyLockFragment, value as String?)
            // The value is ignored. The change only signals the handler.
            // 4 -> ActionHandler.handleAction(target as ActionHandler)
            // 5 -> AudioRouteManager.postDevice(target as AudioRouteManager, value as TypedValue?)
            // 6 -> MeetingInteractor.handleMeetingError(target as MeetingInteractor, value as MeetingError?)
            7 -> {
                // If the waiting room has no value yet, copy is skipped and null is set again.
                val waitingRoom = target as WaitingRoomLiveData
                // Only the message changes; the other flags keep their current values.
                waitingRoom.setValue(waitingRoom.getValue()?.copy(message = value as String?))
            }
            8 -> (target as ChatAvailabilityMediator).onRestrictedChanged(value as Boolean)
            9 -> (target as MeetingHostFragment).onCloseSignal(value as Boolean)
            // 10 -> ChatAvailabilityLiveData.onUndeliveredMessagesChanged(target as ChatAvailabilityLiveData, value as List<*>?)
            // 11 -> NotificationEventsLiveData.onNotificationEventsChanged(target as NotificationEventsLiveData, value as List<*>?)
            // 12 -> ChatRecipientsLiveData.onQueryChanged(target as ChatRecipientsLiveData, value as String?)
            13 -> (target as MediaOptionsFragment).popupAdapter.setItems(value as List<MediaOption>)
            // This cast is to a non-null Boolean, so a null emission throws instead of clearing
            // the selection.
            14 -> (target as FragmentOutgoingVideoEnlargedBinding).backgroundBlur.isSelected = value as Boolean
            // As above, a null value throws rather than leaving the mirroring unchanged.
            15 -> (target as TextureVideoView).setMirrored(value as Boolean)
            // Tags 16, 17, 23 and 27 ignore the value and only act as change signals for their
            // target.
            16 -> (target as DrivingModeTapLiveData).updateValue()
            17 -> (target as MicIconLiveData).updateIcon()
            18 -> (target as EndToEndAttendeeFragment).updateVisibility(value as Boolean)
            19 -> (target as DisableHostFlowDialog).onDisableCompleted(value as Boolean)
            // 20 -> MeetingNotesFragment.observeAttendeeState(target as MeetingNotesFragment, value as MeetingSecuritySettings?)
            21 -> (target as TabCounterMediator).onRoleChanged(value as MeetingTab?)
            22 -> (target as VideoQualityMediator).onVideoOutChanged(value as VideoData?)
            23 -> SecuritySettingsLiveData.onSecuritySettingsChanged(target as SecuritySettingsLiveData)
            24 -> FullscreenStateLiveData.onSharingFlagChanged(target as FullscreenStateLiveData, value as Boolean)
            25 -> (target as FullscreenMuteMediator).onFullscreenChanged(value as Boolean)
            26 -> (target as NeitherActiveMediator).onSecondSourceChanged(value as Boolean)
            27 -> VideoOutBlockedLiveData.onOutgoingDisabledChanged(target as VideoOutBlockedLiveData)
            28 -> (target as RaisedHandsLiveData).onAttendeesChanged(value as Collection<Attendee>?)
            else -> (target as ScreenShareOverlayWindow).updateMuteControls()
        }
    }
}
