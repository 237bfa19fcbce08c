/*
 * A Runnable that sets the pager's current item to the stored position when run, so a page change
 * can be posted for later.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager

import androidx.viewpager2.widget.ViewPager2

class PageScrollRunnable(
    val viewPager: ViewPager2,
    val position: Int
) : Runnable {
    override fun run() {
        viewPager.currentItem = position
    }
}
