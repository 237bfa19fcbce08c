package net.evvotec.anymeeting.calendar.ui.fragment.schedule

import androidx.lifecycle.Observer
import app.attendee.list.AttendeeListLiveData
import audio.AudioRouteLiveData
import calendar.livedata.CalendarEventsStore
import calendar.livedata.CalendarSearchSource
import calendar.livedata.CalendarSelectionHolder
import combine.CombinedLiveData
import calendar.model.UserCalendarStatus
import chat.viewmodel.ChatAvailabilityLiveData
import chat.ChatSecurityLiveData
import chat.viewmodel.LoadingStateLiveData
import chat.viewmodel.TypingIndicatorLiveData
import drivingmode.DrivingModeTapLiveData
import app.e2ee.host.DisableHostFlowDialog
import app.e2ee.host.EnableEndToEndHostDialog
import app.livedata3.Event
import events.postEvent
import app.livedata.ChatNotesButtonMediator
import app.livedata.SecuritySettingsLiveData
import app.livedata.TabCounterMediator
import app.livedata.VideoQualityMediator
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.calendar.ui.fragment.settings.SettingsCalendarFragment
import net.evvotec.anymeeting.join.ui.join.JoinMeetingFragment
import net.evvotec.anymeeting.join.ui.lock.LobbyLockFragment
import net.evvotec.anymeeting.meeting.api.ConferenceServiceConnectionObserver
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection
import net.evvotec.anymeeting.meeting.ui.features.chatrecipients.MeetingChatRecipientsFragment
import net.evvotec.anymeeting.meeting.ui.features.common.media.MediaOptionsFragment
import net.evvotec.anymeeting.meeting.ui.features.e2e.attendee.EndToEndAttendeeFragment
import net.evvotec.anymeeting.meeting.ui.features.video.view.TextureVideoView
import app.meeting.notification.ChatAvailabilityMediator
import app.text2.ResourceText
import meeting.video.state.VideoData
import app.meeting2.WaitingRoomLiveData

/** Observer that forwards each change to the handler picked by [selector] for the given [target]. */
class DelegatingObserver<T>(val target: Any, val selector: Int) : Observer<T> {
    /**
     * The selector number is a fixed contract with each call site: SettingsCalendarFragment passes
     * 1, so renumbering a branch silently routes values to the wrong handler and fails with a
     * ClassCastException on the target cast.
     */
    override fun onChanged(t: T) {
        when (selector) {
            0 -> InviteAttendeesFragment.onAttendeesListChanged(target as InviteAttendeesFragment, t as List<*>?)
            1 -> SettingsCalendarFragment.setBindingVisibility(target as SettingsCalendarFragment, t as Boolean?)
            2 -> CalendarSearchSource.onSearchTextChanged(target as CalendarSearchSource, t as String?)
            3 -> CalendarSelectionHolder.onCalendarStatusChanged(target as CalendarSelectionHolder, t as UserCalendarStatus?)
            4 -> (t as Event<*>?)?.getContentIfNotHandled()?.let { (target as CombinedLiveData<Any?, Any?>).update(it) }
            5 -> CalendarEventsStore.update(target as CalendarEventsStore)
            6 -> {
                // The target must be a one-argument lambda; the event content is consumed here, so
                // a second observer of the same event never sees it.
                val block = target as (Any) -> Unit
                (t as Event<*>?)?.getContentIfNotHandled()?.let { block(it) }
            }
            7 -> JoinMeetingFragment.onStateChanged(target as JoinMeetingFragment, t as Int?)
            8 -> LobbyLockFragment.showDeclined(target as LobbyLockFragment, t as Boolean?)
            9 -> AudioRouteLiveData.update(target as AudioRouteLiveData)
            10 -> ConferenceServiceConnectionObserver.updateService(target as ConferenceServiceConnectionObserver, t as IBinderConferenceConnection?)
            11 -> {
                val liveData = target as WaitingRoomLiveData
                val flag = t as Boolean?
                liveData.value = liveData.value?.copy(flag!!)
            }
            12 -> ChatAvailabilityMediator.onSessionReadyChanged(target as ChatAvailabilityMediator, t as Boolean?)
            13 -> AttendeeListLiveData.onAttendeesChanged(target as AttendeeListLiveData, t as Collection<*>?)
            14 -> {
                val liveData = target as ChatSecurityLiveData
                // Only an explicit false posts the message; true and null are both ignored.
                if (t as Boolean? == false) {
                    postEvent(liveData, ResourceText(R.string.meeting_chat_disabled_security))
                }
            }
            15 -> ChatAvailabilityLiveData.onChatMessagesChanged(target as ChatAvailabilityLiveData, t as List<*>?)
            16 -> TypingIndicatorLiveData.onTypingCountChanged(target as TypingIndicatorLiveData, t as Int?)
            17 -> LoadingStateLiveData.onLoadingFlagUpdatedWhenActive(target as LoadingStateLiveData, t as Boolean?)
            18 -> LoadingStateLiveData.onLoadingFlagUpdated(target as LoadingStateLiveData, t as Boolean?)
            19 -> MeetingChatRecipientsFragment.updateRecipients(target as MeetingChatRecipientsFragment, t as List<*>?)
            20 -> MediaOptionsFragment.setDisabledViewVisibility(target as MediaOptionsFragment, t as Boolean?)
            21 -> {
                val textureVideoView = target as TextureVideoView
                val videoData = t as VideoData?
                textureVideoView.setVideo(videoData, true)
            }
            22 -> DrivingModeTapLiveData.onHideHintChanged(target as DrivingModeTapLiveData)
            23 -> EndToEndAttendeeFragment.updateEnabled(target as EndToEndAttendeeFragment, t as Boolean?)
            24 -> DisableHostFlowDialog.onLoadingChanged(target as DisableHostFlowDialog, t as Boolean?)
            25 -> EnableEndToEndHostDialog.setErrorText(target as EnableEndToEndHostDialog, t as ResourceText?)
            26 -> TabCounterMediator.onAttendeesChanged(target as TabCounterMediator, t as Collection<*>?)
            27 -> VideoQualityMediator.onVideoDisabledChanged(target as VideoQualityMediator, t as Boolean?)
            28 -> ChatNotesButtonMediator.onNewMessagesChanged(target as ChatNotesButtonMediator, t as Boolean?)
            else -> SecuritySettingsLiveData.update(target as SecuritySettingsLiveData)
        }
    }
}
