/*
 * Derives the floating-video display state from the meeting state store and from MeetingViewModel
 * streams. The store's stateFlag and pageState are mapped through ConferenceDataMapper into
 * primary (isVideoShift false) and secondary (isVideoShift true) UI video data, and predicates
 * turn these into pinned, hidden and visible flags. Each UI stream is combined with other flags in
 * a VideoVisibilityLiveData, and CombinedVisibilityLiveData merges the two results. Actions launch
 * coroutines in viewModelScope that call MeetingViewModel.
 */
package net.evvotec.anymeeting.meeting.ui.features.videoout

import am.webrtc.EglBase
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import net.evvotec.anymeeting.meeting.ui.model.ConferenceDataMapper
import app.livedata.CombinedVisibilityLiveData
import app.livedata.VideoVisibilityLiveData
import net.evvotec.anymeeting.extensions.livedata.distinctUntilChanged2
import app.livedata3.isTrue
import app.livedata3.mapTo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import meeting.config.MeetingStateStore
import meeting.config.MeetingViewModel
import net.evvotec.anymeeting.janus.data.model.pager.VideoMode
import meeting.video.state.VideoData as UiVideoData

internal class FloatingVideoViewModel(
    meetingStateStore: MeetingStateStore,
    private val videoUseCase: MeetingViewModel,
    private val videoDataTransformer: ConferenceDataMapper,
    val eglBase: EglBase
) : ViewModel() {

    private val videoData = meetingStateStore.stateFlag.distinctUntilChanged2()
    private val pageState = meetingStateStore.pageState.distinctUntilChanged2()
    private val surveyState = videoUseCase.surveyState
    val blurState =
        videoUseCase.cameraState.distinctUntilChanged2()
    /**
     * Starts false, is written only by setBlur and is read only as the last input of
     * primaryVideoState.
     */
    private val pendingBlur = MutableLiveData(false)
    private val shareState = videoUseCase.shareState
    private val deviceStatusFlags = videoUseCase.deviceEvent
    /**
     * True for every VideoMode except GRID.
     */
    private val isNotGridLayout: LiveData<Boolean?> = deviceStatusFlags.mapTo(NotGridLayoutPredicate)
    private val feedSwitching = videoUseCase.localVideoState
    val uiVideoData = videoData.mapTo { data ->
        videoDataTransformer.transformVideoDataToUiVideoData(
            data, isVideoShift = false
        )
    }

    val secondaryUiVideoData = pageState.mapTo { data ->
        videoDataTransformer.transformVideoDataToUiVideoData(data, isVideoShift = true)
    }

    val userName = pageState.mapTo(videoDataTransformer::transformVideoDataUserName)
    val pinnedState = uiVideoData.mapTo(VideoEnabledPredicate)
    val hiddenState = uiVideoData.mapTo(HiddenVideoPredicate)
    val visibleState = secondaryUiVideoData.mapTo(NotConnectedPredicate)
    val primaryVideoState = VideoVisibilityLiveData(
        uiVideoData,
        surveyState,
        shareState,
        pendingBlur
    )
    /**
     * Unlike the primary state, the fourth input is null, so pendingBlur has no effect on the
     * secondary video.
     */
    val secondaryVideoState = VideoVisibilityLiveData(
        secondaryUiVideoData,
        isNotGridLayout,
        feedSwitching,
        null
    )
    val combinedVideoState =
        CombinedVisibilityLiveData(secondaryVideoState, primaryVideoState)

    val isCameraOn get() = videoUseCase.isMuted

    fun toggleBlur() {
        // The target is computed before launching, so it reflects blurState at call time rather
        // than when the coroutine runs.
        val targetCameraState = !blurState.isTrue()
        viewModelScope.launch {
            videoUseCase.setAudioRouted(targetCameraState)
        }
    }

    fun setBlur(blurEnabled: Boolean) {
        // postValue lets this be called from any thread; observers receive the value later on the
        // main thread.
        pendingBlur.postValue(blurEnabled)
    }

    object VideoEnabledPredicate : (UiVideoData?) -> Boolean {
        /**
         * A null input gives true.
         */
        override fun invoke(input: UiVideoData?) = input?.isFrontFacing ?: true
    }

    object HiddenVideoPredicate : (UiVideoData?) -> Boolean {
        /**
         * Differs from NotConnectedPredicate only in also counting a feed switch as hidden.
         */
        override fun invoke(state: UiVideoData?) =
            state == null || !state.isConnected
                    || state.isFeedSwitching
    }

    object NotConnectedPredicate : (UiVideoData?) -> Boolean {
        override fun invoke(state: UiVideoData?) =
            state == null || !state.isConnected
    }

    object NotGridLayoutPredicate : (VideoMode) -> Boolean {
        override fun invoke(deviceOrientation: VideoMode) =
            deviceOrientation != VideoMode.GRID
    }

    fun toggleCamera() {
        viewModelScope.launch(Dispatchers.Main) {
            // Reads the current stateFlag value; nothing is called when it is null or a feed
            // switch is in progress.
            videoData.value?.let {
                if (!it.isFeedSwitching) {
                    videoUseCase.leaveRoom()
                }
            }
        }
    }

}
