/*
 * Routes a click to one of many screens through a single View.OnClickListener class. The
 * constructor stores a target object and an integer kind, and onClick casts the target to the type
 * that kind expects and calls its handler. The caller must pair each kind with a target of the
 * matching type, or the cast throws ClassCastException when the click arrives.
 */
package net.evvotec.anymeeting.calendar.ui.fragment;

import android.view.View;

import androidx.navigation.ActionOnlyNavDirections;

import app.navigation.NavigationExtensionsKtKt;
import net.evvotec.logger.Analytics;
import net.serverdata.newmeeting.R;

import app.home.ui.CalendarConnectViewHolder;
import app.screenshare.overlay.ScreenShareOverlayWindow;
import app.e2ee.host.DisableHostFlowDialog;
import app.e2ee.host.EnableEndToEndHostDialog;


import net.evvotec.anymeeting.meeting.ui.features.chat.MeetingChatFragment;
import net.evvotec.anymeeting.meeting.ui.features.driving.view.DrivingButton;
import net.evvotec.anymeeting.meeting.ui.features.e2e.attendee.EndToEndAttendeeFragment;
import net.evvotec.anymeeting.meeting.ui.features.securitysettings.MeetingSecuritySettingsFragment;
import net.evvotec.anymeeting.ui.features.login.LoginFragment;
import net.evvotec.anymeeting.ui.features.settings.features.about.AboutFragment;
import net.evvotec.anymeeting.ui.features.start.StartFragment;


// Shared click listener; kind selects which target handler runs.
public final class CalendarClickListener implements View.OnClickListener
{
    /**
     * Chooses the handler in onClick; final, so it is fixed for the listener's life.
     */
    public final int kind;
    /**
     * Receiver of the click; its runtime type must match what kind casts it to.
     */
    public final Object target;
    
    public CalendarClickListener(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }
    
    @Override
    public final void onClick(final View view) {
        switch (this.kind) {
            // Any kind without its own case, such as 18, lands here: it logs the join tap to
            // analytics and navigates from the StartFragment target.
            default: {
                Analytics.INSTANCE.logEvent("Mobile App - Start screen - Tap Join Meeting", null);
                NavigationExtensionsKtKt.navigateWithDirections((StartFragment)this.target, new ActionOnlyNavDirections(R.id.action_to_joinMeetingFragment));
                break;
            }
            // Handlers that take a view receive the clicked view unchanged.
            case 17: {
                ((AboutFragment)this.target).onOpenSourceNoticeClicked(view);
                break;
            }
            case 16: {
                ((LoginFragment)this.target).onRegisterClick(view);
                break;
            }
            case 15: {
                ((MeetingSecuritySettingsFragment)this.target).onResetClick(view);
                break;
            }
            case 14: {
                ((ScreenShareOverlayWindow)this.target).onMuteClicked();
                break;
            }
            // Kinds 13, 12, 11, 10, 5, 4 and 2 are not routed here: their screens (screen share,
            // recording dialogs, reactions, driving, chat recipients, settings navigation) wire
            // those clicks themselves.
            case 13:
            case 12:
            case 11:
            case 10:
            case 5:
            case 4:
            case 2:
                break;
            case 9: {
                ((EnableEndToEndHostDialog)this.target).onCancel();
                break;
            }
            case 8: {
                ((DisableHostFlowDialog)this.target).onKeepClicked();
                break;
            }
            case 7: {
                ((EndToEndAttendeeFragment)this.target).onActionClicked(view);
                break;
            }
            case 6: {
                ((DrivingButton)this.target).handleClick();
                break;
            }
            case 3: {
                ((MeetingChatFragment)this.target).onRecipientsListClick(view);
                break;
            }
            case 1: {
                // Static helpers receive the target as their first argument instead of being
                // called on it.
                CalendarConnectViewHolder.onConnectClick((CalendarConnectViewHolder)this.target);
                break;
            }
            case 0: {
                // Passes both the fragment and the clicked view to the schedule handler.
                CalendarFragment.onScheduleButtonClick((CalendarFragment)this.target, view);
                break;
            }
        }
    }
}
