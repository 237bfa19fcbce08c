/*
 * Puts a subclass's view on top of other apps through the WindowManager and tracks whether it is
 * shown. addOverlay calls addView and then the onOverlayAdded hook. removeOverlay calls
 * onOverlayRemoving, then removeView. Edit-mode changes are passed on to the subclass.
 * WindowManager failures are logged, not thrown.
 */
package app.screenshare.overlay

import android.content.Context
import android.os.Build
import android.view.View
import android.view.WindowManager
import net.evvotec.logger.AppLogger

/**
 * A view shown above other apps through the WindowManager (the screen-share controls and the
 * annotation layer while the own screen is shared). Subclasses give the view and its layout
 * params; addOverlay and removeOverlay put it on and take it off the screen.
 */
abstract class OverlayWindow(
    private val logger: AppLogger,
    context: Context
) {
    /**
     * The window manager is taken from the given context.
     */
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /** Window type for an overlay drawn above other apps on this platform level. */
    @Suppress("DEPRECATION")
    protected val windowType: Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else WindowManager.LayoutParams.TYPE_PHONE

    abstract val overlayView: View
    abstract val overlayParams: WindowManager.LayoutParams

    /**
     * Only addOverlay and removeOverlay change this flag, so it reflects what they last did.
     */
    var isAdded = false
        private set

    /** Setting it tells the subclass through onEditModeChanged. */
    var inEditMode: Boolean = false
        set(value) {
            // The hook runs on every assignment, even when the value is unchanged or the overlay
            // is not shown.
            field = value
            onEditModeChanged(value)
        }

    fun addOverlay() {
        // Adding again while shown is ignored, so addView is never called twice for the same view.
        if (isAdded) return
        try {
            windowManager.addView(overlayView, overlayParams)
            // The flag is set only after addView succeeds. After a failure onOverlayAdded is never
            // called, and a later add tries again.
            isAdded = true
            onOverlayAdded()
        } catch (e: Exception) {
            logger.e("addOverlay failed", e)
        }
    }

    open fun removeOverlay() {
        if (!isAdded) return
        // The subclass hook runs first, while the view is still attached.
        onOverlayRemoving()
        try {
            windowManager.removeView(overlayView)
        } catch (e: Exception) {
            logger.e("removeOverlay failed", e)
        }
        // The flag is cleared even if removeView threw, so a later addOverlay will try addView
        // again.
        isAdded = false
    }

    protected fun updateLayout(params: WindowManager.LayoutParams) {
        // The call is skipped while the view is off screen, because updateViewLayout needs an
        // attached view.
        if (isAdded) windowManager.updateViewLayout(overlayView, params)
    }

    protected open fun onOverlayAdded() {}

    protected open fun onOverlayRemoving() {}

    protected open fun onEditModeChanged(inEditMode: Boolean) {}
}
