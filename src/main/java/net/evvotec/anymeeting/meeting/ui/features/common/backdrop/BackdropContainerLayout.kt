/*
 * Holds the registered BackdropListeners in insertion order, plus a swipe flag that the panel
 * sets. Content visibility is read straight from the view's shown state, so it is false whenever
 * this layout or any ancestor is hidden or detached.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.backdrop

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The meeting pager's root: holds the side panel (backdrop) content and tells the panels about its
 * visibility. Swiping the panel closed is allowed only while the panel's list is at its top.
 */
class BackdropContainerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    interface BackdropListener {
        fun onContentVisibilityChanged(visible: Boolean)
        fun onBackdropAnimationUpdate(backdropProgress: Float)
        fun onBackdropTranslationUpdate(backdropProgress: Float, translation: Int)
        fun onBackdropClosedBySwipe()
    }

    /**
     * A plain list, so adding the same listener twice keeps two entries, and remove takes out only
     * the first one.
     */
    private val backdropListeners = mutableListOf<BackdropListener>()
    /**
     * Starts false, so swiping stays off until setSwipeEnabled(true) is called.
     */
    private var swipeEnabled = false

    /** The panel content counts as visible while this layout is shown. */
    fun isContentVisible(): Boolean = isShown

    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }

    fun addBackdropListener(listener: BackdropListener) {
        backdropListeners.add(listener)
    }

    fun removeBackdropListener(listener: BackdropListener) {
        backdropListeners.remove(listener)
    }
}
