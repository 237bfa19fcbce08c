package net.evvotec.anymeeting.meeting.ui.features.common.widgets

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout
import ui.DraggableTouchListener

/**
 * Holds the floating videos: each child can be dragged within the container, and while cutout
 * insets are in use (fullscreen) the container keeps its content clear of the display cutout.
 */
class DraggableViewContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var useCutoutInsets = false

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        object : DraggableTouchListener() {
            override fun moveView(view: View, x: Float, y: Float) {
                view.x = x
                view.y = y
            }
        }.attachTo(child)
    }

    fun setUseCutoutInsets(use: Boolean) {
        if (useCutoutInsets == use) return
        useCutoutInsets = use
        requestApplyInsets()
    }

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        val cutout = if (useCutoutInsets && Build.VERSION.SDK_INT >= 28) insets.displayCutout else null
        setPadding(
            cutout?.safeInsetLeft ?: 0,
            cutout?.safeInsetTop ?: 0,
            cutout?.safeInsetRight ?: 0,
            cutout?.safeInsetBottom ?: 0
        )
        return super.onApplyWindowInsets(insets)
    }
}
