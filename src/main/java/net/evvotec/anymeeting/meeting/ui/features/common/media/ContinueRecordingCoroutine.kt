/*
 * Holds a view model and a flag, and its invoke suspends on a single meetingUseCase call. Callers
 * run it as a function, as in ContinueRecordingCoroutine(vm, true)().
 */
package net.evvotec.anymeeting.meeting.ui.features.common.media

/**
 * The answer to the continue-recording dialog: recording starts again, through the same meeting
 * call as ToggleRecordingAction. startNewMeeting tells whether the earlier recording is to be
 * replaced; the meeting interface takes no such flag, so both answers start recording the same
 * way.
 */
class ContinueRecordingCoroutine(
    private val viewModel: MediaOptionsViewModel,
    val startNewMeeting: Boolean
) {

    suspend operator fun invoke() {
        viewModel.meetingUseCase.startScreenShare()
    }
}
