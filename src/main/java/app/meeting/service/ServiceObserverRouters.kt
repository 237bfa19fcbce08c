/*
 * Routes LiveData changes to static handlers on their owners, so that one Observer class serves
 * several owners. Each router holds an owner and a kind number. onChanged switches on the kind,
 * then casts the owner and the value to the types of that handler. The caller must pair each kind
 * with a matching owner and LiveData, because the casts are checked only at run time.
 */
package app.meeting.service

import androidx.lifecycle.Observer
import app.join2.JoinRequestState
import app.livedata3.Event
import app.meeting2.ConferenceState
import meeting.errors.MeetingError

/**
 * Observers the conference service's helpers hand to LiveData: one class serves several owners,
 * and kind picks the owner's handler and fixes what owner and value are cast to.
 */
internal class ConferenceStateHandler(private val owner: Any, private val kind: Int) : Observer<Any?> {
    /**
     * Kind 1 goes to ConferenceStateObserver and kind 2 to MeetingNavigationController. Every
     * other kind is treated as the overlay's chat-visibility case.
     */
    override fun onChanged(value: Any?) {
        when (kind) {
            // The casts to non-null types make a null value fail, so the observed LiveData must
            // never hold null for kinds 1 and 2.
            1 -> ConferenceStateObserver.onConferenceStateChanged(owner as ConferenceStateObserver, value as ConferenceState)
            // An owner that is not a MeetingNavigationController fails the cast with a
            // ClassCastException instead of being skipped.
            2 -> MeetingNavigationController.onConferenceStateChanged(owner as MeetingNavigationController, value as ConferenceState)
            else -> OverlayController.onChatVisibilityChanged(owner as OverlayController, value as Boolean)
        }
    }
}

/**
 * Kind 1 takes a Boolean state flag; any other kind takes a JoinRequestState for navigation.
 */
internal class StateObserverHandler(private val owner: Any, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            // A null Boolean fails the cast here, in the same way as in the other routers.
            1 -> ConferenceStateObserver.onStateFlagChanged(owner as ConferenceStateObserver, value as Boolean)
            else -> MeetingNavigationController.onJoinRequestChanged(owner as MeetingNavigationController, value as JoinRequestState)
        }
    }
}

/**
 * Kind 1 hands a one-shot meeting error to HostFinishedHandler; any other kind routes the
 * share-visibility Boolean to OverlayController.
 */
internal class ErrorObserverHandler(private val owner: Any, private val kind: Int) : Observer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        // The Event type argument cannot be checked at run time, which is why the unchecked cast
        // is suppressed.
        when (kind) {
            // The handler never consumes the error, so other observers still receive it.
            1 -> (value as Event<MeetingError>).consumeIf(HostFinishedHandler(owner as ConferenceStateObserver))
            else -> OverlayController.onShareVisibilityChanged(owner as OverlayController, value as Boolean)
        }
    }
}
