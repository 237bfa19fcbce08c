package app.home.ui

import android.view.View
import app.bindings.schedule.AgendaFragmentBinding
import app.ui.helpers.showKeyboard
import app.databinding.MeetingSettingsBinding
import app.databinding.ToolbarSearchBinding
import app.e2ee.host.DisableHostFlowDialog
import app.attendee.holders.JoinRequestOptionsViewHolder
import app.screenshare.overlay.ScreenShareOverlayWindow
import meeting.popup.ArrowPopup
import net.evvotec.anymeeting.calendar.ui.fragment.schedule.AgendaFragment
import net.evvotec.anymeeting.calendar.ui.fragment.schedule.ScheduleFragment
import net.evvotec.anymeeting.common.ui.settings.SettingNavigationContentFragment
import net.evvotec.anymeeting.join.ui.join.JoinMeetingFragment
import net.evvotec.anymeeting.join.ui.lobby.LobbyFragment
import net.evvotec.anymeeting.meeting.ui.features.attendeelist.AttendeeFragment
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.VideoStreamsSettingView
import net.evvotec.anymeeting.meeting.ui.features.driving.DrivingFragment
import net.evvotec.anymeeting.meeting.ui.features.screensharein.ScreenShareInFragment
import net.evvotec.anymeeting.meeting.ui.features.screenshareout.ScreenShareOutFragment
import net.evvotec.anymeeting.meeting.ui.features.settings.MeetingSettingsFragment
import net.evvotec.anymeeting.meeting.ui.features.video.VideoFragment
import net.evvotec.anymeeting.meeting.ui.features.videoout.FloatingVideoFragment
import net.evvotec.anymeeting.ui.features.login.LoginFragment
import net.evvotec.anymeeting.ui.features.settings.features.about.AboutFragment
import recording.dialogs.ContinueRecordingDialog

/** Click listener that forwards the click to the handler selected by [type]. */
class RoutedClickListener(val target: Any, val type: Int) : View.OnClickListener {
    /**
     * Each type number selects one handler, and target must be of the type cast for that branch,
     * or a ClassCastException is thrown.
     */
    override fun onClick(v: View) {
        when (type) {
            // Type 0 starts a meeting through the listener rather than a static handler, matching
            // the start row in MeetingStartViewHolder.
            0 -> (target as MeetingStartViewHolder.MeetingStartListener).onStartMeeting()
            1 -> (target as AgendaFragmentBinding).agendaInput.showKeyboard()
            2 -> (target as ScheduleFragment).onDateFieldClick(v)
            3 -> SettingNavigationContentFragment.onNavigationItemClick(target as SettingNavigationContentFragment, v)
            4 -> JoinMeetingFragment.onSecondaryClick(target as JoinMeetingFragment, v)
            5 -> LobbyFragment.onJoinButtonClicked(target as LobbyFragment, v)
            6 -> AttendeeFragment.onFooterClick(target as AttendeeFragment, v)
            7 -> JoinRequestOptionsViewHolder.showJoinRequestMenu(target as JoinRequestOptionsViewHolder, v)
            // Type 8 clears the search field's text in place and does not close the toolbar.
            8 -> (target as ToolbarSearchBinding).let { binding ->
                binding.recipientFilter.text.clear()
            }
            9 -> VideoStreamsSettingView.onDecrementClicked(target as VideoStreamsSettingView)
            10 -> DrivingFragment.onAudioSourceClicked(target as DrivingFragment, v)
            11 -> DisableHostFlowDialog.onConfirmClicked(target as DisableHostFlowDialog)
            // Type 12 only dismisses the popup; no other handler runs.
            12 -> (target as ArrowPopup).let { popup ->
                popup.dismiss()
            }
            13 -> ContinueRecordingDialog.dismissOnCloseClick(target as ContinueRecordingDialog)
            14 -> ScreenShareInFragment.onOverlayClick(target as ScreenShareInFragment, v)
            15 -> ScreenShareOutFragment.onStopShareClick(target as ScreenShareOutFragment, v)
            16 -> ScreenShareOverlayWindow.onAnnotationClicked(target as ScreenShareOverlayWindow)
            17 -> MeetingSettingsFragment.toggleThirdSwitch(target as MeetingSettingsBinding, v)
            18 -> VideoFragment.onPrimaryClick(target as VideoFragment, v)
            19 -> FloatingVideoFragment.showEnlargedDialog(target as FloatingVideoFragment, v)
            20 -> LoginFragment.onSubmitClicked(target as LoginFragment, v)
            else -> AboutFragment.onLicenseAgreementClicked(target as AboutFragment, v)
        }
    }
}
