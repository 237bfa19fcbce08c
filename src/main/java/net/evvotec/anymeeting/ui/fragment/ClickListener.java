package net.evvotec.anymeeting.ui.fragment;

import android.view.View;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.ui.util.analytics.AnalyticsTracker;
import net.evvotec.anymeeting.ui.util.fragment.ViewUtils;

/**
 * One click handler for all settings controls; type picks the action. The indexes must match the
 * ones used when listeners are attached in the fragment.
 */
public final class ClickListener implements View.OnClickListener {
    public final int type;
    public final Object fragment;

    @Override
    public final void onClick(View p0) {
        switch (type) {
            case 0:
                MeetingSettingsFragment.viewModelOf((MeetingSettingsFragment) fragment).onTitleEdit();
                return;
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
            case 5:
                MeetingSettingsFragment.viewModelOf((MeetingSettingsFragment) fragment).onVideoQualityClick();
                AnalyticsTracker.instance.trackSettingChange("video quality");
                return;
            case 6:
                MeetingSettingsFragment.viewModelOf((MeetingSettingsFragment) fragment).onMuteAllClick();
                return;
            case 7:
                // The security settings are the only action that navigates directly instead of
                // going through the view model.
                ViewUtils.navigate((MeetingSettingsFragment) fragment, R.id.action_meetingSettingsFragment_to_meetingSecuritySettingsFragment, null, null, null, 14);
                return;
            case 8:
                MeetingSettingsFragment.viewModelOf((MeetingSettingsFragment) fragment).onVideoCodecClick();
                return;
            case 9:
                MeetingSettingsFragment.viewModelOf((MeetingSettingsFragment) fragment).onNoiseCancellationClick();
                return;
        }
        // Unknown type: this throws a NullPointerException deliberately.
        throw null;
    }

    public ClickListener(int i, Object object) {
        this.type = i;
        this.fragment = object;
    }

}
