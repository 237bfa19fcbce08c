/*
 * Turns the meeting session and the state store into LiveData streams for the driving screen. Each
 * stream is filtered with distinctUntilChanged, so observers are only told of real changes.
 * mutedState is the only input written here, through setMuted, and it also feeds statusText.
 */
package net.evvotec.anymeeting.meeting.ui.features.driving

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import meeting.config.MeetingStateStore
import meeting.config.MeetingViewModel
import drivingmode.DrivingModeTapLiveData
import drivingmode.MicIconLiveData
import app.livedata3.distinctUntilChanged
import app.livedata3.mapTo
import app.call.media.MeetingSecuritySettings
import app.text2.ResourceText2 as ResourceText

/**
 * A view model that specifies what actions can be made for this user.
 */
class DrivingViewModel(
    private val sessionRepository: MeetingViewModel,
    meetingStateStore: MeetingStateStore,
) : ViewModel() {

    /**
     * Starts as false and is public and mutable; the fragment reads it and sets it through
     * setMuted.
     */
    val mutedState: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * True for the host, or when the settings allow unmuting audio; null settings give false for a
     * non-host.
     */
    val canControl: LiveData<Boolean> = sessionRepository.chatMessages.mapTo { localSettings: MeetingSecuritySettings? ->
        sessionRepository.isHost() || (localSettings?.canUnmuteAudio ?: false)
    }.distinctUntilChanged()

    val signalLevel: LiveData<Int> = MicIconLiveData(
        sessionRepository.screenShareState,
        canControl
    ).distinctUntilChanged()

    val statusText: LiveData<ResourceText> = DrivingModeTapLiveData(
        sessionRepository.screenShareState,
        mutedState,
        canControl
    ).distinctUntilChanged()

    /**
     * A null meeting state, or one that is not talking, maps to false.
     */
    val connected: LiveData<Boolean> =
        meetingStateStore.meetingState.mapTo { it?.isTalking == true }.distinctUntilChanged()

    fun setMuted(isMuted: Boolean) {
        // postValue works from any thread but delivers the value later on the main thread; several
        // posts before then deliver only the last one.
        mutedState.postValue(isMuted)
    }
}
