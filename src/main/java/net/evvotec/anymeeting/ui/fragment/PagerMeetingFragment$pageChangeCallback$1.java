/*
 * A page-visibility listener that PagerMeetingFragment owns as pageChangeCallback and registers
 * both as a lifecycle observer and with its ViewPager2. Each change is mapped from position to
 * Page through the fragment's pager adapter and reported to the view model. Window insets are then
 * requested again.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.app.Activity;
import android.view.View;

import net.evvotec.anymeeting.ui.util.PageVisibilityChangeListener;

public final class PagerMeetingFragment$pageChangeCallback$1 extends PageVisibilityChangeListener {
    final PagerMeetingFragment this$0;

    PagerMeetingFragment$pageChangeCallback$1(PagerMeetingFragment fragment) {
        super();
        this$0 = fragment;
    }

    @Override
    public void onPageVisibilityChange(int position, boolean visible) {
        super.onPageVisibilityChange(position, visible);
        Activity activity = this$0.getActivity();
        // Reports are skipped while the activity is being recreated for a configuration change. A
        // null activity still reports.
        if (activity == null || !activity.isChangingConfigurations()) {
            PagerMeetingFragment.getViewModel(this$0).onPageVisibilityChanged(PagerMeetingFragment.getPagerAdapter(this$0).getPage(position), visible);
        }
        View view = this$0.getView();
        if (view != null) {
            // requestApplyInsets makes the views' inset listeners run again for the page now
            // shown.
            view.requestApplyInsets();
        }
    }
}
