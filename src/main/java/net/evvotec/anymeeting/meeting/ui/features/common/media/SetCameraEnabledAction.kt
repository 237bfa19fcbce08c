/*
 * Picks one of two meetingUseCase calls by the enable flag, passing null to either; toggleVideo
 * and toggleCameraEnabled launch it.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.media

class SetCameraEnabledAction(
    private val enable: Boolean,
    private val viewModel: MediaOptionsViewModel
) {

    suspend operator fun invoke() {
        if (enable) {
            viewModel.meetingUseCase.setAudioMuteRequest(null)
        } else {
            viewModel.meetingUseCase.setMeetingCode(null)
        }
    }
}
