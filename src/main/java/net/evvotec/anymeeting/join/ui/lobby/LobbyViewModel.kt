/*
 * Holds the lobby screen state and drives a repeating retry loop. The loop waits five seconds and
 * then asks the connection observer to run a ServiceConnectedHandler built around this view model.
 * Screen opens start the loop through screenJob, and cancelScreenJob stops it, while restoreState
 * brings back the host name and join data from a saved Bundle. The LiveData fields are exposed for
 * the screen and the handler, and isBusy ends the loop.
 */
package net.evvotec.anymeeting.join.ui.lobby

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.audio.JoinErrorMapper
import app.livedata3.Event
import app.meeting2.MeetingJoinData
import app.navigation.ClipboardUtils
import app.text2.PlainText
import app.text2.ResourceText
import app.text2.ResourceText2 as UiText
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import meeting.errors.MeetingError
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.anymeeting.meeting.api.ConferenceServiceConnectionObserver

internal class LobbyViewModel(connectionObserver: ConferenceServiceConnectionObserver, meetingRepository: JoinErrorMapper) : ViewModel() {

    private val connectionObserver = connectionObserver

    internal val meetingRepository = meetingRepository

    var loginData : MeetingJoinData? = null
        private set

    internal var screenJob: Job? = null

    val countdownSeconds = MutableLiveData(5)
    val isWaiting = MutableLiveData(false)
    val isBusy = MutableLiveData(false)
    /** Whether the meeting has started: set by each check of the meeting (ServiceConnectedHandler). */
    val waitingState = MutableLiveData<Boolean>()
    val booleanEvents = MutableLiveData<Event<Boolean>>()
    val alertEvents = MutableLiveData<Event<AlertMessage>>()
    val hostEvents = MutableLiveData<Event<UiText>>()

    var hostInfo: UiText = ResourceText(R.string.error_default_host_message)
        private set

    private var isFirstScreenOpen = true

    /**
     * Both keys are optional; when a key is missing or the stored join data is not a
     * MeetingJoinData, the current value is kept.
     */
    fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.run {
            this.getString("lobby_hostname")?.let {
                hostInfo = PlainText(it)
            }
        }
        (savedInstanceState?.getSerializable("lobby_logindata") as? MeetingJoinData)?.let {
            loginData = it
        }
    }

    //dialog click listener
    fun handleDialogResult(context: Context?, dialogId: String, data: Bundle) {
        // Only the dialog whose id matches the MCU meeting error type is acted on, and a null
        // context or any other id is ignored. When the online meeting app is installed, the join
        // URL built from loginData is opened; otherwise the app's store listing is.
        if (context != null && dialogId == MeetingError.MeetingErrorType.MCU_MEETING.name) {
            if (ClipboardUtils.isOnlineMeetingAppInstalled(context)) {
                ClipboardUtils.openUrl(
                    context,
                    meetingRepository.buildJoinUrl(loginData)
                )
            } else {
                ClipboardUtils.openPlayStoreListing(context, "net.serverdata.onlinemeeting")
            }
        }
    }

    fun onScreenOpened() {
        // Cancelling first keeps at most one loop per view model when the screen is opened again.
        screenJob?.cancel()
        //the first opening doesn't reconnect to the service
        if (!isFirstScreenOpen) connectToService()
        isFirstScreenOpen = false
        screenJob = viewModelScope.launch {
            while (isActive) {
                // isBusy is checked only at the start of each round, so setting it mid-countdown
                // still lets that round finish and connect once before the loop stops.
                if (isBusy.value == true) break
                isWaiting.postValue(true)
                // Posts 5, 4, 3, 2, 1 one second apart, so about five seconds pass before each
                // connect.
                for (time in 5 downTo 1) {
                    countdownSeconds.postValue(time)
                    delay(1_000)
                }
                isWaiting.postValue(false)
                connectToService()
            }
        }
    }

    fun cancelScreenJob() {
        screenJob?.cancel()
    }

    private fun connectToService() = connectionObserver.runWithService(ServiceConnectedHandler(this))
}
