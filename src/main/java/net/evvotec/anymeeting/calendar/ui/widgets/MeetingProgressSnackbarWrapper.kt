/*
 * Shows a snackbar while a conference service is loading meeting data and drops it once the
 * loading meeting code turns null. The code comes from switching to the connected service's
 * loadingMeetingData, or an empty LiveData when there is no service, passed through
 * distinctUntilChanged2. show starts observing the connection and the code on the activity. The
 * callback given to makeSnackbar quits the meeting, stops observing and runs the caller's action.
 */
package net.evvotec.anymeeting.calendar.ui.widgets

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import net.evvotec.anymeeting.extensions.livedata.distinctUntilChanged2
import net.evvotec.anymeeting.extensions.livedata.map2
import net.evvotec.anymeeting.extensions.livedata.switchMap2
import net.evvotec.anymeeting.meeting.api.ConferenceServiceConnectionObserver
import views.makeSnackbar

class MeetingProgressSnackbarWrapper {

    private val connectionObserver = ConferenceServiceConnectionObserver()

    private val loadingMeetingCode = connectionObserver.service
        .switchMap2 {
            it?.loadingMeetingData?.map2 { value -> value?.meetingCode }
                ?: MutableLiveData<String?>()
        }.distinctUntilChanged2()

    /**
     * A null code dismisses only when it is not the first value after show, so an initial null is
     * ignored while a later null closes the snackbar.
     */
    private val meetingCodeObserver = Observer { meetingCode: String? ->
        if (meetingCode == null && !awaitingMeetingCode) {
            dismiss()
        }
        awaitingMeetingCode = false
    }

    private var snackbar: Snackbar? = null

    // The first value delivered after observing starts never dismisses the snackbar
    private var awaitingMeetingCode = true

    /**
     * Removing the observer here keeps a stale snackbar from reacting to later codes.
     */
    fun dismiss() {
        loadingMeetingCode.removeObserver(meetingCodeObserver)
        snackbar?.dismiss()
        snackbar = null
    }

    fun show(activity: FragmentActivity?, action: () -> Unit) {
        activity?.let { connectionObserver.observe(it) }
        // Clears any snackbar and observer from an earlier show before a new one is made.
        dismiss()
        // Returns with no snackbar when there is no activity or the content view has no child,
        // though the connection observer may already be registered.
        val rootView = activity?.window?.decorView?.findViewById<ViewGroup?>(android.R.id.content)?.getChildAt(0) ?: return

        // Re-arms the first-value skip for this new observation.
        awaitingMeetingCode = true

        loadingMeetingCode.observe(activity, meetingCodeObserver)
        snackbar = rootView.makeSnackbar {
            // Cleared first so a later dismiss does not act on this snackbar again.
            snackbar = null
            connectionObserver.service.value?.quitMeeting(false)
            loadingMeetingCode.removeObserver(meetingCodeObserver)
            action()
        }
    }
}
