/*
 * Reports to a callback whether a scrolled view sits at its top edge. A RecyclerView is asked
 * whether it can still scroll toward its start, with the direction picked once and cached. Any
 * other view counts as at the top only when scrollY is 0.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.backdrop

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class BackdropScrollListener(
    private val callback: (Boolean) -> Unit
) : View.OnScrollChangeListener {

    private val postitveDirection = 1
    private val negativeDirection = - 1

    /**
     * Stays null until the first RecyclerView event. After that the chosen direction is reused, so
     * a later change to reverseLayout is not picked up.
     */
    private var scrollDirection: Int? = null

    override fun onScrollChange(
        source: View?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        if (source is RecyclerView) {
            callback(
                !source.canScrollVertically(scrollDirection ?: run {
                    val layoutManager = source.layoutManager
                    // In a reversed LinearLayoutManager the list starts at the bottom, so "top
                    // reached" means it cannot scroll any further down (+1).
                    if (layoutManager is LinearLayoutManager && layoutManager.reverseLayout) {
                        postitveDirection
                    } else {
                        negativeDirection
                    }
                }.also {
                    scrollDirection = it
                })
            )
        } else {
            callback(scrollY == 0)
        }
    }
}
