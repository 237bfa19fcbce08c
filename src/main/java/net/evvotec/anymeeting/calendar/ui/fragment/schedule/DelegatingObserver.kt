/*
 * Routes LiveData changes to fixed handlers. Each instance pairs a target object with an integer
 * selector, and onChanged casts both the target and the new value to the types that selector's
 * branch expects before calling into it. Some branches pass the value on, some unwrap an Event
 * first, and some drop the value and only trigger an update on the target. If the target or value
 * has the wrong type for the chosen selector, the cast fails.
 */
package net.evvotec.anymeeting.calendar.ui.fragment.schedule

import androidx.lifecycle.Observer
import app.attendee.list.AttendeeListLiveData
import app.model.attendee.Attendee
import calendar.livedata.CalendarEventsStore
import calendar.livedata.CalendarSearchSource
import calendar.livedata.CalendarSelectionHolder
import combine.CombinedLiveData
import calendar.model.UserCalendarStatus
import drivingmode.DrivingModeTapLiveData
import app.e2ee.host.DisableHostFlowDialog
import app.e2ee.host.EnableEndToEndHostDialog
import app.livedata3.Event
import app.livedata.ChatNotesButtonMediator
import app.livedata.SecuritySettingsLiveData
import app.livedata.TabCounterMediator
import app.livedata.VideoQualityMediator
import net.evvotec.anymeeting.calendar.ui.fragment.settings.SettingsCalendarFragment
import net.evvotec.anymeeting.meeting.api.ConferenceServiceConnectionObserver
import net.evvotec.anymeeting.meeting.api.IBinderConferenceConnection
import net.evvotec.anymeeting.meeting.ui.features.e2e.attendee.EndToEndAttendeeFragment
import net.evvotec.anymeeting.meeting.ui.features.video.view.TextureVideoView
import app.meeting.notification.ChatAvailabilityMediator
import app.text2.ResourceText
import meeting.video.state.VideoData
import app.meeting2.WaitingRoomLiveData

/** Observer that forwards each change to the handler picked by [selector] for the given [target]. */
class DelegatingObserver<T>(val target: Any, val selector: Int) : Observer<T> {
    /**
     * The target is typed Any, so each caller must pair the selector with a target of the matching
     * class. Casts to nullable types let null through, while non-null casts such as Boolean reject
     * it. Any selector without its own branch, including those listed below as not routed, falls
     * through to the SecuritySettingsLiveData call, which receives only the target.
     */
    override fun onChanged(t: T) {
        // Selectors 0, 7, 8, 9, 14, 19 and 20 are not routed here: their screens and live data
        // observe those values themselves.
        when (selector) {
            // SettingsCalendarFragment registers selector 1 on its calendar state holder.
            1 -> SettingsCalendarFragment.setBindingVisibility(target as SettingsCalendarFragment, t as Boolean?)
            2 -> CalendarSearchSource.onSearchTextChanged(target as CalendarSearchSource, t as String?)
            3 -> CalendarSelectionHolder.onCalendarStatusChanged(target as CalendarSelectionHolder, t as UserCalendarStatus?)
            // The content is pushed into the combined live data only when getContentIfNotHandled
            // yields something, and a null event does nothing.
            4 -> (t as Event<*>?)?.getContentIfNotHandled()?.let { (target as CombinedLiveData<Any?, Any?>).update(it) }
            // The new value is dropped, and the change only triggers the store's update.
            5 -> CalendarEventsStore.update(target as CalendarEventsStore)
            6 -> {
                // Here the target is itself the callback, and it receives the unwrapped event
                // content.
                val block = target as (Any) -> Unit
                (t as Event<*>?)?.getContentIfNotHandled()?.let { block(it) }
            }
            10 -> (target as ConferenceServiceConnectionObserver).service.value = t as IBinderConferenceConnection?
            11 -> {
                val liveData = target as WaitingRoomLiveData
                val flag = t as Boolean?
                liveData.value = liveData.value?.copy(flag!!)
            }
            12 -> (target as ChatAvailabilityMediator).onSessionReadyChanged(t as Boolean)
            13 -> (target as AttendeeListLiveData).onAttendeesChanged(t as Collection<Attendee>)
            // Selectors 15 to 18 named chat live data that no class of this tree has (the chat
            // list's observers), and no observer is built with them.
            21 -> {
                val textureVideoView = target as TextureVideoView
                val videoData = t as VideoData?
                textureVideoView.setVideoData(videoData, true)
            }
            22 -> (target as DrivingModeTapLiveData).updateValue()
            23 -> (target as EndToEndAttendeeFragment).updateEnabled(t as Boolean)
            24 -> (target as DisableHostFlowDialog).onLoadingChanged(t as Boolean)
            25 -> (target as EnableEndToEndHostDialog).setErrorText(t as ResourceText)
            26 -> (target as TabCounterMediator).onAttendeesChanged(t as Collection<Attendee>)
            27 -> (target as VideoQualityMediator).onVideoDisabledChanged(t as Boolean)
            28 -> (target as ChatNotesButtonMediator).onNewMessagesChanged(t as Boolean)
            else -> SecuritySettingsLiveData.onConnectingChanged(target as SecuritySettingsLiveData)
        }
    }
}
