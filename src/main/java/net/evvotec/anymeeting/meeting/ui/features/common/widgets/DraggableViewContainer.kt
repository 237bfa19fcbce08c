/*
 * Lets the user drag this frame around by touch and, when asked, pads its content by the display
 * cutout's safe insets. onFinishInflate attaches a DraggableTouchListener whose moveView writes
 * the new position straight to the view. setUseCutoutInsets stores the flag and asks for a new
 * inset pass, and onApplyWindowInsets turns the flag and the current cutout into padding.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.widgets

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout
import ui.DraggableTouchListener

/**
 * Holds the floating videos: the container is dragged by touch within its parent (taps reach the
 * child under the finger), and while cutout insets are in use (fullscreen) it keeps its content
 * clear of the display cutout.
 */
class DraggableViewContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Off by default, so the padding stays 0 on every side until setUseCutoutInsets(true) is
     * called.
     */
    private var useCutoutInsets = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        object : DraggableTouchListener() {
            override fun moveView(view: View, x: Float, y: Float) {
                // Setting x and y changes translationX and translationY, not the layout position,
                // so the dragged offset survives a relayout.
                view.x = x
                view.y = y
            }
        }.attachTo(this)
    }

    fun setUseCutoutInsets(use: Boolean) {
        // An unchanged value returns early, so no needless inset pass is requested.
        if (useCutoutInsets == use) return
        useCutoutInsets = use
        // requestApplyInsets makes the system call onApplyWindowInsets again, which recomputes the
        // padding from the new flag.
        requestApplyInsets()
    }

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        // displayCutout exists only from API 28. Below that, or with the flag off, cutout is null
        // and every side gets padding 0.
        val cutout = if (useCutoutInsets && Build.VERSION.SDK_INT >= 28) insets.displayCutout else null
        // For example, a cutout with a safe top inset of 90px in portrait gives a top padding of
        // 90 and 0 on the other sides.
        setPadding(
            cutout?.safeInsetLeft ?: 0,
            cutout?.safeInsetTop ?: 0,
            cutout?.safeInsetRight ?: 0,
            cutout?.safeInsetBottom ?: 0
        )
        return super.onApplyWindowInsets(insets)
    }
}
