/*
 * Routes each value from an observed LiveData to one handler chosen by the integer tag, casting
 * the target and the value to the types that branch expects. The caller must pair each tag with a
 * matching target, because a mismatch throws ClassCastException only when a value arrives. Any tag
 * without its own branch, including values past 28 and negatives, reaches the final branch and is
 * treated as chat-permission input for a ChatNotesButtonMediator. TaggedObserver pairs with this
 * class, and tag 0 in each feeds one of the two flags of a CombinedLiveData.
 */
package livedata

import androidx.lifecycle.Observer
import app.model.attendee.Attendee
import app.attendee.list.AttendeeListLiveData
import calendar.livedata.CalendarEventsStore
import calendar.livedata.CalendarSearchSource
import calendar.model.UserCalendarStatus
import app.call.media.MeetingSecuritySettings
import drivingmode.DrivingModeTapLiveData
import drivingmode.MicIconLiveData
import app.e2ee.host.DisableHostFlowDialog
import meeting.errors.MeetingError
import app.livedata3.Event
import app.livedata3.ActiveEventLiveData
import app.livedata3.postEvent
import app.livedata.ChatNotesButtonMediator
import app.livedata.TabCounterMediator
import meeting.config.MeetingLoadingState
import app.meeting2.ConferenceState
import app.meeting2.WaitingRoomLiveData
import app.meeting.ui.MeetingLeaveSnackbar
import app.livedata2.MergedStateLiveData
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.meeting.ui.features.MeetingHostFragment
import net.evvotec.anymeeting.meeting.ui.features.common.media.MediaOptionsFragment
import net.evvotec.anymeeting.meeting.ui.features.e2e.attendee.EndToEndAttendeeFragment
import net.evvotec.anymeeting.meeting.ui.features.notes.NotesStateLiveData
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingFragment
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingViewModel
import app.meeting.notification.ChatAvailabilityMediator
import app.text2.ResourceText
import option.MediaOption

// Shared observer: the tag selects which callback of the target receives the value.
class DispatchingObserver(@JvmField val target: Any, @JvmField val tag: Int): Observer<Any?> {
    /**
     * Runs synchronously in the observer callback. Branches that cast to a non-null type, such as
     * tags 14, 15, 20, 23 and 28, throw if the source emits null.
     */
    override fun onChanged(value: Any?) {
        when (tag) {
            // Sets the first flag; onFirstChanged applies !!, so a null value throws.
            0 -> CombinedLiveData.onFirstChanged(target as CombinedLiveData, value as Boolean?)
            1 -> MergedStateLiveData.onSourceChanged(target as MergedStateLiveData, value as UserCalendarStatus?)
            2 -> CalendarSearchSource.onSearchTextChanged(target as CalendarSearchSource, value as String?)
            // Tags 3, 6, 9, 10, 16-19 and 25 named handlers no class of this tree has (their targets
            // observe those sources themselves), and no observer is built with them:
            // 3 -> CalendarSelectionHolder.onUserChanged(target as CalendarSelectionHolder, value as UserInfo?)
            4 -> CalendarEventsStore.update(target as CalendarEventsStore)
            // Forwards to the snackbar's own observer field rather than to a handler method.
            5 -> (target as MeetingLeaveSnackbar).meetingCodeObserver.onChanged(value as String?)
            // 6 -> EventFilterMediator.dispatchFilteredEvent(target as EventFilterMediator, value as Event<*>?)
            7 -> {
                // Here the target is itself a function. It runs only when the event is non-null
                // and getContentIfNotHandled returns content.
                @Suppress("UNCHECKED_CAST")
                val block = target as (Any) -> Unit
                (value as Event<*>?)?.getContentIfNotHandled()?.let { block.invoke(it) }
            }
            // The value is cast to a non-null Event, so a null emission throws here.
            8 -> @Suppress("UNCHECKED_CAST") ActiveEventLiveData.dispatchIfActive(target as ActiveEventLiveData<Any?>, value as Event<Any?>)
            // 9 -> LobbyLockFragment.onAdmitted(target as LobbyLockFragment, value as Boolean?)
            // 10 -> ActionHandler.handleState(target as ActionHandler)
            11 -> {
                val loadingState = target as MeetingLoadingState
                // Any other state, or null, leaves the loading code as it is; for example,
                // CONNECTED clears it.
                val state = value as ConferenceState?
                // A join that ends (error or closed) or connects is no longer loading.
                if (state == ConferenceState.ERROR || state == ConferenceState.CLOSED || state == ConferenceState.CONNECTED) {
                    loadingState.setLoadingCode(null)
                }
            }
            // peekContent inspects the error first. Only a LOCKED error updates the waiting room
            // and then calls getContentIfNotHandled, while other error types leave the event as
            // received.
            12 -> ((value as Event<MeetingError?>?)?.peekContent()?.takeIf { it.type == MeetingError.MeetingErrorType.LOCKED }?.let {
                val target = target as WaitingRoomLiveData
                // copy keeps every other field; when the current value is null, null is set again.
                target.setValue(target.getValue()?.copy(isWaiting = false, isRequestDeclined = true))
                (value as Event<*>).getContentIfNotHandled()
            })
            13 -> (target as ChatAvailabilityMediator).onMeetingInfoChanged(value as Attendee?)
            14 -> (target as MeetingHostFragment).onAudioModeSignal(value as Boolean)
            15 -> (target as AttendeeListLiveData).onRaisedHandsChanged(value as List<Long>)
            // 16 -> EmojiReactionLiveData.updateFromData(target as EmojiReactionLiveData, value as AttendeeItem?)
            // 17 -> TypingIndicatorLiveData.onTypingAttendeesChanged(target as TypingIndicatorLiveData, value as List<*>?)
            // 18 -> LoadingStateLiveData.onFirstFlagUpdated(target as LoadingStateLiveData, value as Boolean?)
            // 19 -> LoadingStateLiveData.onFirstFlagUpdatedWhenActive(target as LoadingStateLiveData, value as Boolean?)
            20 -> (target as MediaOptionsFragment).listAdapter.setItems(value as List<MediaOption>)
            // The value is ignored, and any emission triggers the update.
            21 -> (target as DrivingModeTapLiveData).updateValue()
            // This branch also ignores the value and only refreshes the icon.
            22 -> (target as MicIconLiveData).updateIcon()
            23 -> (target as EndToEndAttendeeFragment).updateLoading(value as Boolean)
            24 -> (target as DisableHostFlowDialog).setTitleText(value as String?)
            // 25 -> MeetingNotesFragment.observeNotes(target as MeetingNotesFragment, value as MeetingStats?)
            26 -> {
                val notesState = target as NotesStateLiveData
                // Only an explicit false posts the message; true and null do nothing.
                if ((value as Boolean?) == false) {
                    notesState.postEvent(ResourceText(R.string.meeting_notes_disabled_security))
                }
            }
            // A static handler on the fragment class that receives the view model as its target.
            27 -> PagerMeetingFragment.onViewModelEventUpdated(target as PagerMeetingViewModel, value as MeetingSecuritySettings?)
            28 -> (target as TabCounterMediator).onAttendeesChanged(value as Collection<Attendee>)
            else -> (target as ChatNotesButtonMediator).onChatPermissionChanged(value as MeetingSecuritySettings?)
        }
    }
}
