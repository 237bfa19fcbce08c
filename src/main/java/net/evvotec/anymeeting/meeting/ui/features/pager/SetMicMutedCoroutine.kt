/*
 * A suspend block that ignores its coroutine scope and passes the stored muted flag to the meeting
 * controller's setChatOpen.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager

import kotlinx.coroutines.CoroutineScope

internal class SetMicMutedCoroutine(
    private val viewModel: PagerMeetingViewModel,
    private val muted: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.meetingController.setChatOpen(muted)
    }
}
