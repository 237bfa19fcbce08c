/*
 * Routes clicks on the meeting settings and start screens to their actions by an integer code
 * fixed when the listener is created. ClickListener forwards most codes to the
 * MeetingSettingsFragment's view model and logs analytics for some. It navigates to security
 * settings directly. StartClickListener logs the tap and then navigates from a StartFragment.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.view.View;

import androidx.navigation.ActionOnlyNavDirections;
import net.evvotec.anymeeting.ui.util.fragment.NavigationExtKt;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.ui.util.analytics.AnalyticsTracker;
import net.evvotec.anymeeting.ui.util.fragment.ViewUtils;

public final class ClickListener implements View.OnClickListener {
    /**
     * Codes 0 to 9 match the setOnClickListener calls in MeetingSettingsFragment.onViewCreated;
     * any other code makes onClick throw a NullPointerException.
     */
    public final int type;
    public final Object fragment;

    @Override
    public final void onClick(View p0) {
        switch (type) {
            case 0:
                MeetingSettingsFragment.viewModelOf((MeetingSettingsFragment) fragment).onTitleEdit();
                return;
            // Copy (1) and share (2) fire their analytics event after the view-model call, so an
            // exception from the view model skips the event.
            case 1:
                MeetingSettingsFragment.viewModelOf((MeetingSettingsFragment) fragment).onCopyInfo();
                AnalyticsTracker.instance.trackEvent("Mobile App - Meeting Settings - Tap Copy Meeting Info", null);
                return;
            case 2:
                MeetingSettingsFragment.viewModelOf((MeetingSettingsFragment) fragment).onShareInfo();
                AnalyticsTracker.instance.trackEvent("Mobile App - Meeting Settings - Tap Share Meeting Info", null);
                return;
            case 3:
                MeetingSettingsFragment.viewModelOf((MeetingSettingsFragment) fragment).onRecordingClick();
                return;
            case 4:
                MeetingSettingsFragment.viewModelOf((MeetingSettingsFragment) fragment).onLockClick();
                return;
            // Video quality is tracked with trackSettingChange instead of trackEvent; codes 0, 3,
            // 4, 6, 8 and 9 record nothing here.
            case 5:
                MeetingSettingsFragment.viewModelOf((MeetingSettingsFragment) fragment).onVideoQualityClick();
                AnalyticsTracker.instance.trackSettingChange("video quality");
                return;
            case 6:
                MeetingSettingsFragment.viewModelOf((MeetingSettingsFragment) fragment).onMuteAllClick();
                return;
            // Security settings are reached straight through ViewUtils.navigate, with no
            // view-model call.
            case 7:
                ViewUtils.navigate((MeetingSettingsFragment) fragment, R.id.action_meetingSettingsFragment_to_meetingSecuritySettingsFragment, null, null, null, 14);
                return;
            case 8:
                MeetingSettingsFragment.viewModelOf((MeetingSettingsFragment) fragment).onVideoCodecClick();
                return;
            case 9:
                MeetingSettingsFragment.viewModelOf((MeetingSettingsFragment) fragment).onNoiseCancellationClick();
                return;
        }
        throw null;
    }

    /**
     * object must be a MeetingSettingsFragment; it is cast again on every click.
     */
    public ClickListener(int i, Object object) {
        this.type = i;
        this.fragment = object;
    }

}

/**
 * The start screen's copy of this click handler (it stood as a second ClickListener): its buttons,
 * keyed by an action code instead of one class per button.
 */
final class StartClickListener implements View.OnClickListener {
    // 0 = start meeting, 1 = join meeting
    public final int action;
    /**
     * Must be a StartFragment; onClick casts it on every click.
     */
    public final Object target;

    public StartClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsTracker tracker;
        // Each branch records the tap before starting navigation; an action other than 0 or 1
        // throws a NullPointerException.
        switch(this.action) {
            case 0:
                tracker = AnalyticsTracker.INSTANCE;
                tracker.trackEvent("Mobile App - Start screen - Tap Start Meeting", null);
                NavigationExtKt.startNavDirections$default((StartFragment) this.target, new ActionOnlyNavDirections(R.id.action_to_loginFragment), null, null, 6);
                break;
            case 1:
                tracker = AnalyticsTracker.INSTANCE;
                tracker.trackEvent("Mobile App - Start screen - Tap Join Meeting", null);
                NavigationExtKt.startNavDirections$default((StartFragment) this.target, new ActionOnlyNavDirections(R.id.action_to_joinMeetingFragment), null, null, 6);
                break;
            default:
                throw null;
        }

    }
}
