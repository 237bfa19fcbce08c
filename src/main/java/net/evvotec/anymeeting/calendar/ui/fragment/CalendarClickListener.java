package net.evvotec.anymeeting.calendar.ui.fragment;

import android.view.View;

import app.home.ui.CalendarConnectViewHolder;
import app.screenshare.overlay.ScreenShareOverlayWindow;
import app.e2ee.host.DisableHostFlowDialog;
import app.e2ee.host.EnableEndToEndHostDialog;

import meeting.chat.ui.EveryoneViewHolder;
import meeting.popup.ReactionsPopup;

import net.evvotec.anymeeting.common.ui.settings.SettingNavigationContentFragment;
import net.evvotec.anymeeting.meeting.ui.features.chat.MeetingChatFragment;
import net.evvotec.anymeeting.meeting.ui.features.driving.DrivingFragment;
import net.evvotec.anymeeting.meeting.ui.features.driving.view.DrivingButton;
import net.evvotec.anymeeting.meeting.ui.features.e2e.attendee.EndToEndAttendeeFragment;
import net.evvotec.anymeeting.meeting.ui.features.screenshareout.ScreenShareOutFragment;
import net.evvotec.anymeeting.meeting.ui.features.securitysettings.MeetingSecuritySettingsFragment;
import net.evvotec.anymeeting.ui.features.login.LoginFragment;
import net.evvotec.anymeeting.ui.features.settings.features.about.AboutFragment;
import net.evvotec.anymeeting.ui.features.start.StartFragment;

import recording.dialogs.ContinueRecordingDialog;
import recording.dialogs.StartRecordingDialog;

// Shared click listener; kind selects which target handler runs.
public final class CalendarClickListener implements View.OnClickListener
{
    /**
     * Selects the handler in onClick. It must match the runtime type of target, or the cast there
     * throws ClassCastException.
     */
    public final int kind;
    public final Object target;
    
    public CalendarClickListener(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }
    
    @Override
    public final void onClick(final View view) {
        // Every value outside 0 to 17 falls to the default branch, so an unknown kind goes to
        // StartFragment's join handler instead of failing.
        switch (this.kind) {
            default: {
                StartFragment.onJoinMeetingClick((StartFragment)this.target, view);
                break;
            }
            case 17: {
                AboutFragment.onItemClick((AboutFragment)this.target, view);
                break;
            }
            case 16: {
                LoginFragment.onSignUpClicked((LoginFragment)this.target, view);
                break;
            }
            case 15: {
                MeetingSecuritySettingsFragment.onResetClick((MeetingSecuritySettingsFragment)this.target, view);
                break;
            }
            case 14: {
                // Handlers that take no View (14, 12, 11, 10, 9, 8, 6, 4, 1) ignore the clicked
                // view.
                ScreenShareOverlayWindow.onMuteClicked((ScreenShareOverlayWindow)this.target);
                break;
            }
            case 13: {
                ScreenShareOutFragment.onPagerViewClick((ScreenShareOutFragment)this.target, view);
                break;
            }
            case 12: {
                StartRecordingDialog.onCloseClicked((StartRecordingDialog)this.target);
                break;
            }
            case 11: {
                ContinueRecordingDialog.onOverwriteClicked((ContinueRecordingDialog)this.target);
                break;
            }
            case 10: {
                ReactionsPopup.onRaiseHandClick((ReactionsPopup)this.target);
                break;
            }
            case 9: {
                EnableEndToEndHostDialog.onCancel((EnableEndToEndHostDialog)this.target);
                break;
            }
            case 8: {
                DisableHostFlowDialog.onKeepClicked((DisableHostFlowDialog)this.target);
                break;
            }
            case 7: {
                EndToEndAttendeeFragment.onActionClicked((EndToEndAttendeeFragment)this.target, view);
                break;
            }
            case 6: {
                DrivingButton.handleClick((DrivingButton)this.target);
                break;
            }
            case 5: {
                DrivingFragment.onSecondaryButtonClicked((DrivingFragment)this.target, view);
                break;
            }
            case 4: {
                EveryoneViewHolder.handleEveryoneClick((EveryoneViewHolder)this.target);
                break;
            }
            case 3: {
                MeetingChatFragment.onRecipientsListClick((MeetingChatFragment)this.target, view);
                break;
            }
            case 2: {
                SettingNavigationContentFragment.onItemClick((SettingNavigationContentFragment)this.target, view);
                break;
            }
            case 1: {
                CalendarConnectViewHolder.onConnectClick((CalendarConnectViewHolder)this.target);
                break;
            }
            case 0: {
                CalendarFragment.onScheduleButtonClick((CalendarFragment)this.target, view);
                break;
            }
        }
    }
}
