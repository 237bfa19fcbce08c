/*
 * Turns ViewPager2 scroll callbacks into per-page shown and hidden calls to
 * onPageVisibilityChange, which subclasses override; by default it only logs. currentPosition
 * holds the settled page, and nextPosition holds a neighbour partly revealed during a drag. A
 * value of -1 in either means none. As a lifecycle observer, it also reports the settled page
 * hidden on stop and shown again on start.
 */
package net.evvotec.anymeeting.ui.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.viewpager2.widget.ViewPager2;

import j.a.a;

public abstract class PageVisibilityChangeListener extends ViewPager2.OnPageChangeCallback implements LifecycleObserver {

    private int currentPosition = -1;
    private int nextPosition = -1;

    /**
     * Trace: the pager is settled on 2 and the user drags toward 3, so 3 is shown and nextPosition
     * becomes 3. If it settles back on 2, page 3 is hidden. If it settles on 3, page 2 is hidden
     * and page 3 is shown, and 3 is not hidden because it equals the new position. Repeated
     * zero-offset callbacks on the same page report nothing.
     */
    private final void onVisiblePageSelected(int position) {
        if (currentPosition < 0) {
            onPageVisibilityChange(position, true);
        } else if (currentPosition == position) {
            if (nextPosition >= 0) {
                onPageVisibilityChange(nextPosition, false);
            }
        } else {
            onPageVisibilityChange(currentPosition, false);
            onPageVisibilityChange(position, true);
            // A peeking neighbour other than the new page is hidden too, page 0 included.
            if (nextPosition != position && nextPosition >= 0) {
                onPageVisibilityChange(nextPosition, false);
            }
        }
        currentPosition = position;
        nextPosition = -1;
    }

    /**
     * Acts only when a different neighbour appears; the previous neighbour, if any, is hidden
     * before the new one is shown.
     */
    private final void onVisiblePagesChange(int position) {
        if (nextPosition != position) {
            if (nextPosition >= 0) {
                onPageVisibilityChange(nextPosition, false);
            }
            onPageVisibilityChange(position, true);
            nextPosition = position;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
        // ViewPager2 reports the leftmost visible page. Dragging right from page 2 gives position
        // 2, so the neighbour is 3. Dragging left from page 3 also gives position 2, which is then
        // itself the neighbour.
        if (positionOffset > 0) {
            if (position == currentPosition) {
                onVisiblePagesChange(position + 1);
            } else {
                onVisiblePagesChange(position);
            }
        } else {
            onVisiblePageSelected(position);
        }
    }

    public void onPageVisibilityChange(int position, boolean visible) {
        a.a("onPageVisibilityChange: " + position + ", visibility = " + visible);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onStart() {
        updateCurrentVisibility(true);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void onStop() {
        updateCurrentVisibility(false);
    }

    /**
     * Does nothing until a page has settled at least once.
     */
    public final void updateCurrentVisibility(boolean visible) {
        if (currentPosition >= 0) {
            onPageVisibilityChange(currentPosition, visible);
        }
    }
}
