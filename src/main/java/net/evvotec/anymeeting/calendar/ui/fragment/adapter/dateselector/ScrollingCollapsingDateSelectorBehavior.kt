/*
 * Lays out a scrolling view below an AppBarLayout, as its superclass does, and also sets the
 * view's bottom padding from the app bar's position. The app bar and the view's starting bottom
 * padding are captured on the first call that sees an AppBarLayout. Every later call recomputes
 * the padding from that baseline.
 */
package net.evvotec.anymeeting.calendar.ui.fragment.adapter.dateselector

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

/**
 * Same as AppBarLayout.ScrollingViewBehavior, but also moves the bottom padding of the view
 * along with the app bar.
 * */
class ScrollingCollapsingDateSelectorBehavior : AppBarLayout.ScrollingViewBehavior {

    private var appBarLayout: AppBarLayout? = null
    private var initialPaddingBottom: Int = 0

    constructor() : super()

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun d(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {

        // The padding is captured only once, so the added offset never builds on itself. If the
        // dependency is not an AppBarLayout, nothing is kept and the next call tries again.
        if (appBarLayout == null) {
            appBarLayout = dependency as? AppBarLayout
            initialPaddingBottom = child.paddingBottom
        }

        return appBarLayout?.let {
            super.d(parent, child, dependency)

            val expandedRange = it.l()
            val mBottomPadding = initialPaddingBottom
            val dependencyTop = it.top
            val dependencyTopOffset = expandedRange + dependencyTop

            // For example, a starting padding of 16, l() of 200 and a top of -120 give a padding
            // of 96. A second call with the same top finds 96 already set and returns false.
            val needsUpdate = dependencyTopOffset + mBottomPadding != child.paddingBottom
            if (needsUpdate) {
                val lp = child.paddingLeft
                val tp = child.paddingTop
                val rp = child.paddingRight
                val bp = dependencyTopOffset + mBottomPadding

                child.setPadding(lp, tp, rp, bp)
                child.requestLayout()
            }

            // Reports whether the child's padding was changed
            needsUpdate
        } ?: run {
            // With no app bar, the superclass still positions the child, and the call reports no
            // padding change.
            super.d(parent, child, dependency)
            false
        }
    }
}
