/*
 * Routes one view click to a handler chosen by the integer type, casting the single target to the
 * class that branch needs. Together with RoutedClickListener, it covers paired actions on the same
 * targets, such as join versus start on the meeting header and increment versus decrement on the
 * video streams view. Any type without its own branch logs the start-screen event and opens the
 * login screen.
 */
package app.home.ui

import android.app.Activity
import android.view.View
import androidx.navigation.ActionOnlyNavDirections
import app.navigation.navigateWithDirections
import net.evvotec.logger.Analytics
import net.serverdata.newmeeting.R
import app.databinding.SecuritySettingsBinding
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.AnimateTransitionDialogFragment as BaseFragment2
import app.ui.click.OutgoingVideoEnlargedFragment
import com.google.android.material.textfield.TextInputLayout
import net.evvotec.anymeeting.calendar.ui.fragment.settings.SettingsCalendarFragment
import net.evvotec.anymeeting.gdpr.ConsentActivity
import net.evvotec.anymeeting.join.ui.join.JoinMeetingFragment
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.VideoStreamsSettingView
import net.evvotec.anymeeting.ui.features.settings.SettingsFragment
import net.evvotec.anymeeting.ui.features.settings.features.about.AboutFragment
import net.evvotec.anymeeting.ui.features.start.StartFragment

/** Click listener that forwards the click to the handler selected by [type]. */
class SecondaryClickListener(val target: Any, val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Types 2, 7, 10, 12, 13 and 15 are not routed here: their views (settings navigation,
        // annotation pallet, search toolbar, recording dialogs, video) wire those clicks themselves.
        when (type) {
            0 -> (target as MeetingStartViewHolder.MeetingStartListener).onJoinMeeting()
            1 -> SettingsCalendarFragment.onButtonClick(target as SettingsCalendarFragment, v)
            // Any zero-argument function can be the target, and its result is ignored.
            3 -> (target as Function0<*>).invoke()
            4 -> (target as ConsentActivity).let { activity ->
                val consentResult = Activity.RESULT_OK
                activity.setResult(consentResult, null)
                activity.finish()
            }
            5 -> (target as JoinMeetingFragment).joinMeeting()
            // If the layout has no EditText nothing happens; otherwise the text is cleared and
            // focus moves back to the field.
            6 -> (target as TextInputLayout).editText?.let { editText ->
                editText.text = null
                editText.requestFocus()
            }
            // Type 8 accepts any AnimateTransitionDialogFragment and only dismisses it.
            8 -> (target as BaseFragment2).let { fragment ->
                fragment.dismiss()
            }
            9 -> OutgoingVideoEnlargedFragment.onEnlargedPanelTap(target as OutgoingVideoEnlargedFragment)
            11 -> (target as VideoStreamsSettingView).onIncrementClicked()
            // Type 14 passes a tap on the auto-lock subtitle to its switch, as the security settings row does.
            14 -> (target as SecuritySettingsBinding).autoLock.performClick()
            16 -> (target as SettingsFragment).showConfirmLogoutDialog()
            17 -> (target as AboutFragment).onPrivacyPolicyClicked(v)
            else -> {
                // The event is logged before navigating, so it is recorded even if the navigation
                // fails.
                Analytics.logEvent("Mobile App - Start screen - Tap Start Meeting")
                (target as StartFragment).navigateWithDirections(ActionOnlyNavDirections(R.id.action_to_loginFragment))
            }
        }
    }
}
