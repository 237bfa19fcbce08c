package app.home.ui

import android.app.Activity
import android.view.View
import app.databinding.SecuritySettingsBinding
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.AnimateTransitionDialogFragment as BaseFragment2
import app.ui.click.OutgoingVideoEnlargedFragment
import com.google.android.material.textfield.TextInputLayout
import net.evvotec.anymeeting.calendar.ui.fragment.settings.SettingsCalendarFragment
import net.evvotec.anymeeting.common.ui.settings.SettingNavigationContentFragment
import net.evvotec.anymeeting.gdpr.ConsentActivity
import net.evvotec.anymeeting.join.ui.join.JoinMeetingFragment
import net.evvotec.anymeeting.meeting.ui.features.annotationtool.view.AnnotationLayout
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.SearchToolbar
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.VideoStreamsSettingView
import net.evvotec.anymeeting.meeting.ui.features.securitysettings.MeetingSecuritySettingsFragment
import net.evvotec.anymeeting.meeting.ui.features.video.VideoFragment
import net.evvotec.anymeeting.ui.features.settings.SettingsFragment
import net.evvotec.anymeeting.ui.features.settings.features.about.AboutFragment
import net.evvotec.anymeeting.ui.features.start.StartFragment
import recording.dialogs.ContinueRecordingDialog
import recording.dialogs.StartRecordingDialog

/** Click listener that forwards the click to the handler selected by [type]. */
class SecondaryClickListener(val target: Any, val type: Int) : View.OnClickListener {
    /**
     * The type numbers are separate from those in RoutedClickListener, so type 0 here joins a
     * meeting while type 0 there starts one.
     */
    override fun onClick(v: View) {
        when (type) {
            0 -> (target as MeetingStartViewHolder.MeetingStartListener).onJoinMeeting()
            1 -> SettingsCalendarFragment.onButtonClick(target as SettingsCalendarFragment, v)
            2 -> SettingNavigationContentFragment.onNavigationBackClick(target as SettingNavigationContentFragment, v)
            // Type 3 runs any no-argument function passed as target and ignores its result.
            3 -> (target as Function0<*>).invoke()
            // Type 4 always reports RESULT_OK with no data intent, then closes the consent screen.
            4 -> (target as ConsentActivity).let { activity ->
                val consentResult = Activity.RESULT_OK
                activity.setResult(consentResult, null)
                activity.finish()
            }
            5 -> JoinMeetingFragment.onActionClick(target as JoinMeetingFragment, v)
            // Type 6 expects a TextInputLayout as target, not the fragment that owns the handler.
            6 -> JoinMeetingFragment.onEndIconClick(target as TextInputLayout, v)
            7 -> AnnotationLayout.onCloseClick(target as AnnotationLayout)
            8 -> (target as BaseFragment2).let { fragment ->
                fragment.dismiss()
            }
            9 -> OutgoingVideoEnlargedFragment.onEnlargedPanelTap(target as OutgoingVideoEnlargedFragment)
            10 -> SearchToolbar.invokeCloseListener(target as SearchToolbar)
            11 -> VideoStreamsSettingView.onIncrementClicked(target as VideoStreamsSettingView)
            12 -> ContinueRecordingDialog.onAppendClicked(target as ContinueRecordingDialog)
            13 -> StartRecordingDialog.onConfirmStartClicked(target as StartRecordingDialog)
            14 -> MeetingSecuritySettingsFragment.performAutoLockClick(target as SecuritySettingsBinding, v)
            15 -> VideoFragment.onEndClick(target as VideoFragment, v)
            16 -> SettingsFragment.onLogoutClick(target as SettingsFragment, v)
            17 -> AboutFragment.onPrivacyPolicyClicked(target as AboutFragment, v)
            else -> StartFragment.onStartMeetingClick(target as StartFragment, v)
        }
    }
}
