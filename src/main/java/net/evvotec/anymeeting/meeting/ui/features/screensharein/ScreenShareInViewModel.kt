/*
 * Turns a screen id into the LiveData that the screen-share page renders. The id selects which
 * room state is read from MeetingStateStore, and every exposed value is derived from that one
 * stream, so they all update together.
 */
package net.evvotec.anymeeting.meeting.ui.features.screensharein

import am.webrtc.EglBase
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import net.evvotec.anymeeting.meeting.ui.model.ConferenceDataMapper
import net.evvotec.anymeeting.extensions.livedata.distinctUntilChanged2
import app.livedata3.mapTo
import app.livedata3.switchMapTo
import meeting.config.MeetingStateStore

class ScreenShareInViewModel constructor(
    private val repository: MeetingStateStore,
    private val contentProvider: ConferenceDataMapper,
    val eglBase: EglBase
) : ViewModel() {

    /**
     * Starts at 0 until loadArguments posts the real id; distinctUntilChanged2 below stops a
     * re-posted identical id from switching to a new store source.
     */
    private val screenId = MutableLiveData<Long>(0)
    var pageIndex = 0
        private set

    private val roomState = screenId.distinctUntilChanged2().switchMapTo { id ->
        repository.getRoomState(id)
    }

    val videoState = roomState.mapTo { state ->
        contentProvider.transformVideoDataToUiVideoData(
            state,
            isVideoShift = false
        )
    }

    val title = roomState.mapTo { it?.attendeeName }

    val sharing = roomState.mapTo { it?.isFeedSwitching ?: false }.distinctUntilChanged2()

    /**
     * A null room state gives notSharing true and sharing false.
     */
    val notSharing = roomState.mapTo { it?.isConnected != true }

    fun loadArguments(arguments: Bundle?) {
        // A null or empty bundle changes nothing, leaving the screen id and pageIndex at 0.
        if (arguments?.isEmpty == false) {
            screenId.postValue(
                arguments.getLong(ScreenShareInFragment.ARG_SCREEN_ID, 0)
            )
            pageIndex = arguments.getInt(ScreenShareInFragment.ARG_PAGE, 0)
        }
    }

}
