/*
 * Makes one suspending meetingUseCase call; both recording dialog ids in handleDialogAction launch
 * it.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.media

class ToggleRecordingAction(
    private val viewModel: MediaOptionsViewModel
) {

    suspend operator fun invoke() {
        viewModel.meetingUseCase.startScreenShare()
    }
}
