/*
 * Turns ViewPager2 scroll callbacks and lifecycle start/stop into per-page visible and hidden
 * events sent to onPageVisibilityChange, which subclasses override. The settled page is kept in
 * currentPosition and the peeking neighbour in nextPosition, with -1 meaning none. onPageScrolled
 * drives both fields. The lifecycle hooks only re-report the settled page, so events arrive both
 * as a page callback and as a lifecycle observer.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager.view

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.viewpager2.widget.ViewPager2
import net.evvotec.logger.LoggerFactory

abstract class PageVisibilityChangeListener : ViewPager2.OnPageChangeCallback(), LifecycleObserver {

    private val logger = LoggerFactory.createLogger("PageVisibilityChangeListener", "UI")

    private var currentPosition = -1
    private var nextPosition = -1

    /**
     * Runs when scrolling rests on a page. With current 2 and neighbour 3, resting back on 2 only
     * hides 3. Resting on 3 hides 2 and reports 3 visible.
     */
    private fun onVisiblePageSelected(position: Int) {
        if (currentPosition < 0) {
            onPageVisibilityChange(position, true)
        } else if (currentPosition != position) {
            onPageVisibilityChange(currentPosition, false)
            onPageVisibilityChange(position, true)
            // A peeking neighbour other than the new page is hidden too, page 0 included.
            if (nextPosition != position && nextPosition >= 0) {
                onPageVisibilityChange(nextPosition, false)
            }
        } else if (nextPosition >= 0) {
            onPageVisibilityChange(nextPosition, false)
        }
        currentPosition = position
        nextPosition = -1
    }

    private fun onVisiblePagesChange(position: Int) {
        if (nextPosition != position) {
            if (nextPosition >= 0) {
                onPageVisibilityChange(nextPosition, false)
            }
            onPageVisibilityChange(position, true)
            nextPosition = position
        }
    }

    /**
     * A positionOffset above 0 means position and position + 1 are both on screen. Which one is
     * the neighbour depends on whether position is the settled page: with current 2,
     * onPageScrolled(1, 0.7) makes page 1 the neighbour.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (positionOffset > 0f) {
            // two visible items
            if (position == currentPosition) {
                onVisiblePagesChange(position + 1)
            } else {
                onVisiblePagesChange(position)
            }
        } else {
            onVisiblePageSelected(position)
        }
    }

    /**
     * Does nothing until a first page has settled.
     */
    fun updateCurrentVisibility(visible: Boolean) {
        if (currentPosition >= 0) {
            onPageVisibilityChange(currentPosition, visible)
        }
    }

    open fun onPageVisibilityChange(position: Int, visible: Boolean) {
        logger.v("onPageVisibilityChange: $position, visibility = $visible")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        updateCurrentVisibility(true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        updateCurrentVisibility(false)
    }
}
