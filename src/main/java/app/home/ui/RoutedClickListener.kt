/*
 * Routes one view click to a handler chosen by the integer type, casting the single target to the
 * class that branch needs. Unlike the argument listeners, it carries no extra value. Its type 0
 * and type 0 of SecondaryClickListener cover the start and join callbacks of MeetingStartListener.
 * Any type without its own branch reaches the about screen's license handler.
 */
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
import net.evvotec.anymeeting.join.ui.lobby.LobbyFragment
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.VideoStreamsSettingView
import net.evvotec.anymeeting.meeting.ui.features.driving.DrivingFragment
import net.evvotec.anymeeting.ui.features.login.LoginFragment
import net.evvotec.anymeeting.ui.features.settings.features.about.AboutFragment
import net.evvotec.logger.Analytics

/** Click listener that forwards the click to the handler selected by [type]. */
class RoutedClickListener(val target: Any, val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Types 3, 4, 6, 13, 14, 15, 18 and 19 are not routed here: their screens (settings
        // navigation, join, attendees, recording, screen share, video) wire those clicks themselves.
        when (type) {
            // Calls the same start callback that the header's start button calls.
            0 -> (target as MeetingStartViewHolder.MeetingStartListener).onStartMeeting()
            1 -> (target as AgendaFragmentBinding).agendaInput.showKeyboard()
            2 -> (target as ScheduleFragment).onDateFieldClick(v)
            5 -> {
                // The analytics event is logged before the join starts.
                Analytics.logEvent("Mobile App - Lobby - Press Join Meeting on Meeting Started")
                (target as LobbyFragment).startJoin()
            }
            7 -> JoinRequestOptionsViewHolder.showJoinRequestMenu(target as JoinRequestOptionsViewHolder, v)
            // Clears the search field's text in place and leaves the field itself unchanged.
            8 -> (target as ToolbarSearchBinding).let { binding ->
                binding.recipientFilter.text.clear()
            }
            // Type 9 is the decrement side, and type 11 of SecondaryClickListener is the matching
            // increment on the same view.
            9 -> (target as VideoStreamsSettingView).onDecrementClicked()
            10 -> (target as DrivingFragment).showAudioSourcesDialog()
            11 -> (target as DisableHostFlowDialog).onConfirmClicked()
            12 -> (target as ArrowPopup).let { popup ->
                popup.dismiss()
            }
            16 -> (target as ScreenShareOverlayWindow).onAnnotationClicked()
            // Type 17 flips the third switch of the meeting settings (echo loop detection), as its row does.
            17 -> (target as MeetingSettingsBinding).echoLoopSwitch.toggle()
            // Type 20 hands the clicked view to the login screen's continue handler, and the else
            // branch does the same for the about screen.
            20 -> (target as LoginFragment).onContinueButtonClick(v)
            else -> (target as AboutFragment).onLicenseAgreementClicked(v)
        }
    }
}
