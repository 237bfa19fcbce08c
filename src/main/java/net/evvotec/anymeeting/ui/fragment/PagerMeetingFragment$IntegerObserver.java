/*
 * A stateless observer, shared as one INSTANCE, that passes each Integer from the view model's
 * analytics-count LiveData to Analytics.trackCount.
 */
package net.evvotec.anymeeting.ui.fragment;

import androidx.lifecycle.Observer;

import net.evvotec.anymeeting.ui.util.analytics.Analytics;

final class PagerMeetingFragment$IntegerObserver<T> implements Observer {
    public static final PagerMeetingFragment$IntegerObserver INSTANCE = new PagerMeetingFragment$IntegerObserver<>();

    @Override
    public void onChanged(Object o) {
        Integer count = (Integer) o;
        Analytics analytics = Analytics.INSTANCE;
        analytics.trackCount(count);
    }

}
