/*
 * Decides whether the user may start a screen share, and starts or stops that share.
 * onStartScreenShareClick checks other attendees' shares and the multi-share config. It then
 * either posts an alert dialog event or records its decision through setScreenShareEnabled.
 * startScreenShare later passes permissionIntent and that recorded flag to the repository. The
 * click, start and stop actions share one coroutine job, and each cancels the one before it, so a
 * later action replaces an unfinished earlier one.
 */
package net.evvotec.anymeeting.meeting.ui.features.screenshareout

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.audio.AudioSettingsFormatter
import app.call.media.MultiShareConfig
import app.livedata3.Event
import net.evvotec.anymeeting.extensions.livedata.distinctUntilChanged2
import app.livedata3.isTrue
import app.livedata3.mapTo
import app.livedata3.postEvent
import app.model.attendee.ScreenShareType
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import meeting.config.MeetingStateStore
import meeting.config.MeetingViewModel
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.logger.Analytics

internal class ScreenShareOutViewModel(
    private val repository: MeetingViewModel,
    private val screenShareUseCase: MeetingStateStore,
    private val dialogResources: AudioSettingsFormatter,
) : ViewModel() {

    private var coroutineJob: Job? = null

    /**
     * Must be set before startScreenShare is called; while it is null, startScreenShare launches
     * but does nothing.
     */
    var permissionIntent: Intent? = null

    /**
     * A host always gets true. For anyone else it is the latest canShareScreenOrVideo flag, and a
     * null value counts as false.
     */
    val screenShareAllowed: LiveData<Boolean> = repository.chatMessages
        .mapTo { repository.isHost() || it?.canShareScreenOrVideo == true }
        .distinctUntilChanged2()

    val alertMessages = MutableLiveData<Event<AlertMessage>>()

    val sharingEnabled = MutableLiveData<Event<Boolean>>()
    /**
     * Keeps the last decision after the one-shot event is consumed, so startScreenShare can still
     * read it; it starts as true.
     */
    var shareEnabled = true
        private set

    fun setScreenShareEnabled(enabled: Boolean) {
        shareEnabled = enabled
        sharingEnabled.postEvent(enabled)
    }

    fun onStartScreenShareClick() {
        coroutineJob?.cancel()
        coroutineJob = viewModelScope.launch {
            // Counts only another attendee's primary screen share or file share, and the first
            // match wins. The current user's own shares and other share types are ignored.
            val currentlySharing =
                screenShareUseCase.notifications.value?.firstOrNull {
                    (it.screenShareType == ScreenShareType.PRIMARY_SCREENSHARE || it.screenShareType == ScreenShareType.FILESHARE)
                        && !it.isCurrentUser
                }?.screenShareType
            // A null config falls back to a default MultiShareConfig.
            val multiShareConfig = repository.leaveMeeting() ?: MultiShareConfig()

            when {
                currentlySharing == null -> {
                    // allow share
                    setScreenShareEnabled(true)
                }

                // Example: another attendee has a primary share, isAllowed is true,
                // multiShareRecording is false and visibleState is true. That case lands here, so
                // the interrupt dialog is posted rather than the replace prompt.
                !multiShareConfig.isAllowed || (!multiShareConfig.multiShareRecording && screenShareUseCase.visibleState.isTrue()) ||
                        currentlySharing == ScreenShareType.FILESHARE -> {
                    // ask user whether to interrupt the current share
                    alertMessages.postEvent(dialogResources.getScreenShareInterruptDialog())
                }

                currentlySharing == ScreenShareType.PRIMARY_SCREENSHARE -> {
                    // Reached only when multi-share is allowed and the recording check passes, so
                    // the config decides between prompting and blocking.
                    if (multiShareConfig.shouldShowPrompt) {
                        // ask user if allows multiple share
                        alertMessages.postEvent(dialogResources.getScreenShareReplaceDialog())
                    } else {
                        // block multi share
                        setScreenShareEnabled(false)
                    }
                }

                else -> setScreenShareEnabled(true)
            }
        }
    }

    fun startScreenShare() {
        Analytics.logEvent("Mobile App - Screen share - Tap Start Now Capturing")
        coroutineJob?.cancel()
        coroutineJob = viewModelScope.launch {
            permissionIntent?.let { repository.handleScreenShareResult(it, shareEnabled) }
        }
    }

    fun stopScreenShare() {
        coroutineJob?.cancel()
        coroutineJob = viewModelScope.launch {
            repository.endMeeting()
        }
    }

}
