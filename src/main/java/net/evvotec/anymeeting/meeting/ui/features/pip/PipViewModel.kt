/*
 * Exposes picture-in-picture state as LiveData built from the conference data source and the use
 * case, and sends PiP and screen-share changes back to the use case. Outgoing and incoming video
 * are mapped to UI data, then reduced to visibility, name and mic-muted flags. Screen-share
 * changes update the screen id, pause and active state in one coroutine.
 */
package net.evvotec.anymeeting.meeting.ui.features.pip

import am.webrtc.EglBase
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import conference.ConferenceDataSource
import conference.DisableE2eeUseCase
import kotlinx.coroutines.launch
import net.evvotec.anymeeting.extensions.livedata.distinctUntilChanged2
import net.evvotec.anymeeting.extensions.livedata.map2
import net.evvotec.anymeeting.extensions.livedata.switchMap2
import net.evvotec.anymeeting.janus.data.model.peer.PauseReason
import net.evvotec.anymeeting.meeting.domain.model.attendee.Attendee
import net.evvotec.anymeeting.meeting.ui.model.ConferenceDataMapper
import videosource.VideoInSource
import videosource.VideoOutSource

class PipViewModel(
    conferenceDataSource: ConferenceDataSource,
    private val disableE2eeUseCase: DisableE2eeUseCase,
    mapper: ConferenceDataMapper,
    val eglBase: EglBase,
) : ViewModel() {

    val isVideoOutEnabled = conferenceDataSource.isVideoOutEnabled()
    val videoOutSource = VideoOutSource(disableE2eeUseCase, isVideoOutEnabled, mapper)

    /**
     * Only the first screen video id is exposed; an empty list gives null.
     */
    val screenVideoId: LiveData<Long?> = conferenceDataSource.screenVideoIds().map2 { it.firstOrNull() }

    val videoOutData =
        conferenceDataSource.outgoingVideo()
            .distinctUntilChanged2()
            .map2 {
                mapper.transformVideoDataToUiVideoData(
                    it, false
                )
            }

    val videoOutVisible: LiveData<Boolean> = videoOutData.map2 { it == null }

    val videoInSource = VideoInSource(conferenceDataSource, mapper)
    val currentAttendee: LiveData<Attendee> = disableE2eeUseCase.currentAttendee()
    val videoInName: LiveData<String?> = videoInSource.map2 { it?.name }

    /**
     * True when there is no incoming video, it is paused, or its video is explicitly disabled; a
     * null isVideoEnabled does not count as disabled.
     */
    val videoInVisible: LiveData<Boolean> = videoInSource.map2 {
        it == null || it.isPaused || it.isVideoEnabled == false
    }

    val hasIncomingVideo: LiveData<Boolean> = videoInSource.map2 { it != null }

    val isE2eeDisabled: LiveData<Boolean> = disableE2eeUseCase.isE2eeDisabled()

    /**
     * switchMap2 swaps to a new attendee lookup whenever the incoming id changes, matching ids as
     * strings; with no matching attendee the result is false.
     */
    val attendeeMicMuted = videoInSource.map2 {
        it?.id
    }.switchMap2 { attendantId ->
        val id = attendantId.toString()
        conferenceDataSource.attendees().map2 { attendees ->
            attendees.firstOrNull { it.attendantId == id }
        }
    }.map2 { attendee ->
        attendee?.isMicMuted ?: false
    }

    fun setPipEnabled(enabled: Boolean) {
        disableE2eeUseCase.setPipEnabled(enabled)
    }

    fun onScreenShareIdChanged(screenId: Long?) {
        // Pause and active always take opposite values: a non-null id pauses and deactivates video
        // for SCREEN_VISIBILITY, and null resumes it.
        viewModelScope.launch {
            // -1 stands for "no shared screen"
            disableE2eeUseCase.setScreenVideoId(screenId ?: -1L)
            disableE2eeUseCase.setVideoPaused(screenId != null, PauseReason.SCREEN_VISIBILITY)
            disableE2eeUseCase.setVideoActive(screenId == null, PauseReason.SCREEN_VISIBILITY)
        }
    }
}
