package net.evvotec.anymeeting.ui.fragment;

import android.view.View;

import androidx.navigation.ActionOnlyNavDirections;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.ui.util.analytics.AnalyticsTracker;
import net.evvotec.anymeeting.ui.util.fragment.NavigationExtKt;

/**
 * Click handler for the start screen buttons, keyed by an action code instead of one class per
 * button.
 */
public final class ClickListener implements View.OnClickListener {
    // 0 = start meeting, 1 = join meeting
    public final int action;
    /**
     * Cast to StartFragment on click, so it must be a StartFragment for codes 0 and 1.
     */
    public final Object target;

    public ClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        AnalyticsTracker tracker;
        // The event is tracked before navigating, so a tap is logged even if navigation does not
        // happen.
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
                // Any code other than 0 or 1 throws a NullPointerException on click.
                throw null;
        }

    }
}
