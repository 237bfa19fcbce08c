/*
 * Shows a loading snackbar while the conference service reports a loading meeting code. It tears
 * the snackbar down when that code becomes null or when the user taps the action, which quits the
 * meeting. The service's loadingMeetingCode LiveData is followed through switchMapTo.
 * waitingForCode makes the observer ignore the first value delivered after observation starts.
 */
package app.meeting.ui

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.meeting.api.ConferenceServiceConnectionObserver
import app.livedata3.distinctUntilChanged
import app.livedata3.switchMapTo
import app.ui.helpers.showLoadingSnackbar

/**
 * Shows a loading Snackbar whose action quits the meeting; it is dismissed once the loading
 * meeting code is cleared.
 */
class MeetingLeaveSnackbar {

    private var snackbar: Snackbar? = null

    private val serviceObserver = ConferenceServiceConnectionObserver()

    /**
     * When the service is null, a fresh MutableLiveData with no value is observed, so nothing is
     * delivered.
     */
    private val meetingCode = serviceObserver.service
        .switchMapTo { it?.loadingMeetingCode ?: MutableLiveData() }
        .distinctUntilChanged()

    // The first value delivered after observing only clears the waiting flag.
    val meetingCodeObserver = Observer<String?> { newValue ->
        if (newValue == null && !waitingForCode) {
            dismissSnackbar()
        }
        waitingForCode = false
    }

    private var waitingForCode = true

    fun dismissSnackbar() {
        meetingCode.removeObserver(meetingCodeObserver)
        snackbar?.dismiss()
        snackbar = null
    }

    fun showSnackbar(activity: FragmentActivity?, onLeave: (() -> Unit)) {
        activity?.let {
            serviceObserver.observe(activity)
        }
        // Clears any earlier snackbar and observer before a new one is shown.
        dismissSnackbar()
        val rootView = activity?.window?.decorView
            ?.findViewById<View>(android.R.id.content)
            ?.rootView
            ?: return
        // Reset before observing so that the first delivered value, even null, does not dismiss
        // the new snackbar.
        waitingForCode = true
        meetingCode.observe(activity, meetingCodeObserver)
        // Converts the margin from pixels to dp, e.g. 48 px at density 2.0 gives 24.
        val marginDp = rootView.resources.getDimension(R.dimen.snackbar_bottom_margin) / rootView.resources.displayMetrics.density
        snackbar = showLoadingSnackbar(rootView, marginDp.toInt()) {
            snackbar = null
            serviceObserver.service.value?.quitMeeting(false)
            meetingCode.removeObserver(meetingCodeObserver)
            onLeave()
        }
    }
}
