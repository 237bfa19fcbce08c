/*
 * Relays annotation colour and drawing events to the repository and derives toolbar state from the
 * repository's and session store's LiveData. Sending needs a meeting id from setMeetingId and a
 * clear connectFailed flag; until setMeetingId is called, sends do nothing. toggleAnnotation
 * checks its branches in order: speaker state first, then annotating, then connected. Enabling
 * launches a coroutine that calls submitSurvey with the current colour hex and clears
 * connectFailed on success. Disabling sends a zero DrawEvent, then launches a job that sets
 * connectFailed and calls clearErrors. Each new job cancels the one before it, so only the latest
 * runs.
 */
package app.meeting.annotation

import android.graphics.Color
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import net.evvotec.anymeeting.extensions.livedata.distinctUntilChanged2
import app.livedata3.isTrue
import app.livedata3.mapTo
import drawing.DrawingAvailability
import event.ColorEvent
import event.DrawEvent
import event.MeetingConnectionState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import meeting.config.MeetingStateStore
import meeting.config.MeetingViewModel
import net.evvotec.logger.Analytics

/** The colour as the annotation events carry it, e.g. "#FF0000". */
private fun colorHex(color: Int) = String.format("#%06X", 0xFFFFFF and color)

class AnnotationViewModel(
    private val repository: MeetingViewModel,
    private val sessionManager: MeetingStateStore,
) : ViewModel() {
    // Stays null until setMeetingId; while null, selectColor and sendAnnotationEvent send nothing.
    private var meetingId: Long? = null
    // Set by any failed connect and by cancelAnnotationJob; only a successful submitSurvey clears
    // it.
    private var connectFailed = false
    private var annotationJob: Job? = null
    private val connectionState = repository.networkQualityState.distinctUntilChanged2()
    private val isConnected = connectionState.mapTo { it == MeetingConnectionState.CONNECTED }
    private val isAnnotating = repository.recordingState
    private val isSpeaker = repository.speakerState
    /** The sharer supports annotation: the toolbar offers the pencil on its connected share. */
    val annotationSupported = isSpeaker
    // A null pendingState maps to false.
    val canAnnotate = sessionManager.pendingState.mapTo { it?.isConnected == true && it.isEnabled }.distinctUntilChanged2()
    val annotationToolEnabled = DrawingAvailability(
        isConnected,
        isSpeaker,
        canAnnotate,
        isAnnotating,
        sessionManager,
    ).distinctUntilChanged2()
    val selectedColor = MutableLiveData<Int>()
    // Red until a colour is chosen; postValue updates the value later, so a read right after
    // selectColor can still return the old colour.
    private fun getColorValue() = selectedColor.value ?: Color.RED
    // True only while the connection state is CONNECTING.
    val connectionVisible = connectionState
        .mapTo { it == MeetingConnectionState.CONNECTING }
        .distinctUntilChanged2()
    // Null when the attendant id is missing or not numeric.
    val localUserId = sessionManager.meetingState.mapTo { it?.attendantId?.toLongOrNull() }.distinctUntilChanged2()

    fun selectColor(color: Int) {
        // Returning here also skips the analytics event; a missing meeting id skips only the send.
        if (connectFailed) return
        meetingId?.let { id ->
            selectedColor.postValue(color)
            repository.setLayoutMode(ColorEvent(colorHex(color), id))
        }
        Analytics.logEvent("Mobile App - Annotation tool - Tap on different color") {
            putString("user", "viewer")
            putString("color", colorHex(color))
        }
    }

    fun stopAnnotation() {
        // The event is sent before cancelAnnotationJob, because that job sets connectFailed, which
        // would block the send.
        sendAnnotationEvent(DrawEvent(0f, 0f, 0, 0))
        cancelAnnotationJob()
    }

    fun toggleAnnotation() {
        when {
            // A non-speaker always disconnects, even while annotating or connected.
            !isSpeaker.isTrue() -> sessionManager.disconnect()
            isAnnotating.isTrue() -> sessionManager.finishMeeting()
            isConnected.isTrue() -> {
                sendAnnotationEvent(DrawEvent(0f, 0f, 0, 0))
                cancelAnnotationJob()
                Analytics.logEvent("Mobile App - Annotation tool - Disable annotation") {
                    putString("user", "viewer")
                }
            }
            else -> {
                // Cancelling first keeps two connect or cancel jobs from racing on connectFailed.
                annotationJob?.cancel()
                annotationJob = viewModelScope.launch { connectAnnotation() }
                Analytics.logEvent("Mobile App - Annotation tool - Enable annotation") {
                    putString("user", "viewer")
                }
            }
        }
    }

    fun sendAnnotationEvent(event: DrawEvent) {
        if (connectFailed) return
        // copy stamps the meeting id into viewerAttendantId before sending.
        meetingId?.let { id ->
            repository.setLayoutMode(event.copy(viewerAttendantId = id))
        }
    }

    fun setMeetingId(id: Long) { meetingId = id }

    private fun cancelAnnotationJob() {
        annotationJob?.cancel()
        annotationJob = viewModelScope.launch {
            connectFailed = true
            repository.clearErrors()
        }
    }

    private suspend fun connectAnnotation() =
        try {
            repository.submitSurvey(colorHex(getColorValue()))
            connectFailed = false
        } catch (e: Exception) {
            connectFailed = true
        }
}
