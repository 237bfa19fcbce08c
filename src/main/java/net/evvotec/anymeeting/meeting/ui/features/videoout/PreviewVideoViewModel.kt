/*
 * Backs a camera preview screen where the user picks a video filter (none, blur, a stock
 * background or an uploaded custom image), sees it live and then applies it. Taps go through
 * applyFilter, which updates selectedFilter and pushes FilterSettings to virtualBackgroundManager
 * right away, while onApplyClick commits them through applyFilterChanges or applyPreview. The
 * private changed flag is shared state: applyFilter and toggleCamera set it, and onApplyClick
 * reads it to decide whether there is anything to commit. A custom upload refreshes the filter
 * list twice, first with uploading true and then with uploading false once the image is saved.
 */
package net.evvotec.anymeeting.meeting.ui.features.videoout

import am.webrtc.EglBase
import android.net.Uri
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import domain.ConferenceDataSource
import domain.DisableE2eeUseCase
import events.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.anymeeting.extensions.livedata.distinctUntilChanged2
import net.evvotec.anymeeting.extensions.livedata.map2
import net.evvotec.anymeeting.extensions.livedata.setEvent
import net.evvotec.anymeeting.janus.data.model.settings.FilterType
import meeting.video.state.VideoData
import net.evvotec.anymeeting.meeting.ui.features.videoout.model.VideoFilterItem
import net.evvotec.anymeeting.meeting.ui.model.ConferenceDataMapper
import net.evvotec.logger.Analytics
import settings.FilterSettings

@Suppress("EXPERIMENTAL_API_USAGE")
class PreviewVideoViewModel(
    private val meetingController: ConferenceDataSource,
    private val virtualBackgroundManager: DisableE2eeUseCase,
    private val conferenceDataMapper: ConferenceDataMapper,
    val eglBase: EglBase
) : ViewModel() {

    // Set once the user changes the filter or flips the camera
    private var changed = false

    /**
     * Holds the latest custom-background upload, so that picking a new image cancels one that is
     * still being saved.
     */
    private var customBackgroundJob: Job? = null

    val videoData: LiveData<VideoData?>

    val isVideoOutMirrored: LiveData<Boolean>

    val selectedFilter: MutableLiveData<VideoFilterItem>

    val filters: MutableLiveData<List<VideoFilterItem>>

    val alertMessages: MutableLiveData<Event<AlertMessage>>

    val applyEvents: MutableLiveData<Event<Unit>>

    val replaceBackgroundEvents: MutableLiveData<Event<Unit>>

    val viewEvents: MutableLiveData<Event<View>>

    val canUnmuteCamera: LiveData<Boolean>

    init {
        videoData = meetingController.conferenceData().map2 { data ->
            conferenceDataMapper.transformVideoDataToUiVideoData(data, false)
        }
        // Defaults to mirrored when no video data is available yet.
        isVideoOutMirrored = videoData.map2 { it?.videoOutMirrored ?: true }
        // Converts the manager's current filter into the item shown as selected, with
        // BACKGROUND_CUSTOM becoming CUSTOM; the when is exhaustive, so a new FilterType needs a
        // branch here.
        val currentFilter = virtualBackgroundManager.currentFilter()
        selectedFilter = MutableLiveData(
            VideoFilterItem(
                when (currentFilter.type) {
                    FilterType.NONE -> VideoFilterItem.Type.NONE
                    FilterType.BLUR -> VideoFilterItem.Type.BLUR
                    FilterType.BACKGROUND -> VideoFilterItem.Type.BACKGROUND
                    FilterType.BACKGROUND_CUSTOM -> VideoFilterItem.Type.CUSTOM
                },
                currentFilter.resource
            )
        )
        // Starts empty and is filled asynchronously by updateFiltersList below.
        filters = MutableLiveData(listOf())
        alertMessages = MutableLiveData()
        applyEvents = MutableLiveData()
        replaceBackgroundEvents = MutableLiveData()
        viewEvents = MutableLiveData()
        // The host can always unmute; anyone else can unmute only if the conference state allows
        // it, and a null state counts as not allowed.
        canUnmuteCamera = virtualBackgroundManager.conferenceState()
            .map2 { meetingController.isHost || (it?.canUnmute ?: false) }
            .distinctUntilChanged2()
        updateFiltersList(false)
    }

    fun setEnabled(enabled: Boolean) {
        viewModelScope.launch {
            virtualBackgroundManager.setCameraEnabled(enabled)
        }
    }

    fun startPreview() {
        meetingController.setVideoOutPreview(true)
    }

    fun isCameraOn(): Boolean = virtualBackgroundManager.isCameraOn()

    fun onApplyClick() {
        viewModelScope.launch {
            // With nothing changed, the screen just closes through applyEvents and the manager is
            // not touched.
            if (!changed) {
                Analytics.logEvent("Mobile App - Virtual Background - Apply the changes")
                applyEvents.setEvent()
                return@launch
            }

            // A non-null result applies with the camera on; a null result either asks the user
            // through a dialog or applies with the camera off.
            val processedFilter = virtualBackgroundManager.applyFilterChanges()
            if (processedFilter != null) {
                applyChanges(true)
            } else {
                if (needsCameraDialog()) {
                    alertMessages.setEvent(
                        conferenceDataMapper.buildApplyPreviewAlert()
                    )
                } else {
                    applyChanges(false)
                }
            }
        }
    }

    fun onApplyPreviewDisableCamera(id: String) {
        // Reacts only to the apply-preview dialog's id, so callbacks from other dialogs are
        // ignored.
        if (id == "DIALOG_APPLY_PREVIEW") {
            applyChanges(false)
        }
    }

    fun onApplyPreviewEnableCamera(id: String) {
        if (id == "DIALOG_APPLY_PREVIEW") {
            applyChanges(true)
        }
    }

    fun onFilterClick(item: VideoFilterItem, view: View) {
        // For CUSTOM, an item with an image logs "current" only when it is not already selected,
        // and the item without an image is the upload slot, which logs "new".
        when (item.type) {
            VideoFilterItem.Type.CUSTOM -> {
                if (item.resource != null) {
                    if (item != selectedFilter.value) {
                        Analytics.logEvent("Mobile App - Virtual Background - Tap on Uploaded background") {
                            putString("option", "current")
                        }
                    }
                } else {
                    Analytics.logEvent("Mobile App - Virtual Background - Tap on Uploaded background") {
                        putString("option", "new")
                    }
                }
            }
            VideoFilterItem.Type.NONE -> Analytics.logEvent("Mobile App - Virtual Background - Tap on None")
            VideoFilterItem.Type.BLUR -> Analytics.logEvent("Mobile App - Virtual Background - Tap on Blur")
            VideoFilterItem.Type.BACKGROUND -> Analytics.logEvent("Mobile App - Virtual Background - Tap on Background")
        }

        // Any non-custom item applies at once, the empty custom slot asks the UI to pick an image,
        // tapping the already selected custom image hands the tapped view to the UI, and any other
        // custom image is applied.
        if (item.type != VideoFilterItem.Type.CUSTOM) {
            applyFilter(item)
        } else if (item.resource == null) {
            replaceBackgroundEvents.setEvent()
        } else if (item == selectedFilter.value) {
            viewEvents.setEvent(view)
        } else {
            applyFilter(item)
        }
    }

    fun toggleCamera() {
        // Marked as changed even when the flip below does not happen.
        changed = true
        viewModelScope.launch(Dispatchers.Main) {
            // Flips only when the video data reports isVideoOn as false; with null video data
            // nothing happens.
            if (videoData.value?.isVideoOn == false) {
                virtualBackgroundManager.switchCamera()
                Analytics.logEvent("Mobile App - Virtual Background - Tap on Flip Camera")
            }
        }
    }

    fun onCustomBackgroundDelete() {
        val job = viewModelScope.launch {
            virtualBackgroundManager.saveCustomBackground(null)
        }
        // invokeOnCompletion fires on success, failure or cancellation, so the list is refreshed
        // in every case.
        job.invokeOnCompletion { updateFiltersList(false) }
        // Resets the selection to NONE at once, without waiting for the delete to finish.
        applyFilter(null)
        Analytics.logEvent("Mobile App - Virtual Background - Tap on Uploaded background") {
            putString("option", "delete")
        }
    }

    fun onCustomBackgroundReplace() {
        replaceBackgroundEvents.setEvent()
        Analytics.logEvent("Mobile App - Virtual Background - Tap on Uploaded background") {
            putString("option", "replace")
        }
    }

    fun onCustomBackgroundSelected(uri: Uri) {
        customBackgroundJob?.cancel()
        customBackgroundJob = viewModelScope.launch {
            // Clears the filter and shows the list in uploading state before the save; the new
            // image is selected only if saving returned a background.
            applyFilter(null)
            updateFiltersList(true)
            val newCustomBackground = virtualBackgroundManager.saveCustomBackground(uri)
                ?.let { conferenceDataMapper.buildVideoFilterItem(it) }
            if (newCustomBackground != null) {
                applyFilter(newCustomBackground)
            }
            updateFiltersList(false)
        }
    }

    private fun applyFilter(filterItem: VideoFilterItem?) {
        // A null item means NONE.
        val item = filterItem ?: VideoFilterItem(VideoFilterItem.Type.NONE)
        // changed only becomes true for a real switch; tapping Blur while Blur is selected leaves
        // it as it was.
        if (item != selectedFilter.value) {
            changed = true
        }
        selectedFilter.value = item
        val filterSettings = FilterSettings(
            conferenceDataMapper.buildFilterType(item.type),
            item.resource
        )
        // Updates the live preview only; the choice is committed later through onApplyClick.
        virtualBackgroundManager.setFilter(filterSettings)
    }

    private fun applyChanges(cameraOn: Boolean) {
        Analytics.logEvent("Mobile App - Virtual Background - Apply the changes")
        // The cameraOn flag decides whether the camera stays on after the preview is applied.
        virtualBackgroundManager.applyPreview(cameraOn)
        applyEvents.setEvent()
    }

    // Ask about the camera only when it may be unmuted and E2EE is off
    private fun needsCameraDialog(): Boolean {
        // Only an explicit true counts, so a null value means no dialog.
        return canUnmuteCamera.value == true && !virtualBackgroundManager.isE2eeEnabled()
    }

    private fun updateFiltersList(uploading: Boolean) {
        // Each call starts its own load, so results from overlapping calls arrive in whatever
        // order they finish; postValue allows this to be called from any thread, such as the
        // invokeOnCompletion callback.
        viewModelScope.launch {
            val backgrounds = virtualBackgroundManager.loadBackgroundImages()
            filters.postValue(conferenceDataMapper.buildVideoFilterItems(backgrounds, uploading))
        }
    }
}
