/*
 * A suspend block that ignores the coroutine scope it receives and calls the meeting controller's
 * requestUnmute.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager

import kotlinx.coroutines.CoroutineScope

internal class OnMuteAllConfirmedCoroutine(private val viewModel: PagerMeetingViewModel) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.meetingController.requestUnmute()
    }
}
