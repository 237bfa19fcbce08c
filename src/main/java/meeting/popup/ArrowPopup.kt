/*
 * Shows an inflated layout in a popup with an arrow that points at an anchor view. The constructor
 * wraps the subclass's layout in a shared frame that holds an upward and a downward arrow. show
 * then measures the content, picks the side of the anchor in the safe screen area, keeps the
 * matching arrow, places the popup horizontally inside that area and slides the arrow over the
 * anchor's center. Subclasses reach their views through contentView or contentContainer once the
 * base constructor has run.
 */
package meeting.popup

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.view.WindowInsetsCompat
import app.home.ui.RoutedClickListener
import net.serverdata.newmeeting.R
import androidx.core.math.MathUtils

abstract class ArrowPopup(
        context: Context,
        layoutRes: Int
) : PopupWindow(context) {
    private val gravity: Int
    private var anchorY: Int = 0
    protected val contentContainer: View?
    private val arrowUp: View?
    private val arrowDown: View?
    private var activeArrow: View? = null

    init {
        // With TOP and START gravity, the coordinates given to showAtLocation are offsets from the
        // window's top-left corner.
        gravity = Gravity.TOP or Gravity.START
        setFocusable(true)
        inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        val background = ColorDrawable()
        setBackgroundDrawable(background)
        isOutsideTouchable = true
        val layoutInflater = LayoutInflater.from(context)
        contentView = layoutInflater.inflate(R.layout.popup_meeting_arrow, null, false)
        contentContainer = contentView.findViewById(R.id.content)
        layoutInflater.inflate(layoutRes, contentContainer as ViewGroup?, true)
        arrowUp = contentView.findViewById(R.id.arrowUp)
        arrowDown = contentView.findViewById(R.id.arrowDown)
        contentView.findViewById<View>(R.id.dialogContent)!!.setOnClickListener(RoutedClickListener(this, 12))
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * Despite the name, the position is taken in window coordinates, and the size comes from the
     * last measure pass.
     */
    private fun getScreenRect(view: View): Rect {
        val position = IntArray(2)
        view.getLocationInWindow(position)
        val x = position[0]
        val y = position[1]
        return Rect(x, y, x + view.measuredWidth, y + view.measuredHeight)
    }

    /**
     * The anchor's context must be an Activity, or the cast below fails. The safe area is the
     * display minus the system bars and display cutout insets.
     */
    fun show(targetView: View): ArrowPopup {
        val displayMetrics = DisplayMetrics()
        val context = targetView.getContext()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        val safeInsets = WindowInsetsCompat.toWindowInsetsCompat(targetView.rootWindowInsets, null).getInsets(
                WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        val displayFrame = Rect(
                safeInsets.left, safeInsets.top, displayMetrics.widthPixels - safeInsets.right,
                displayMetrics.heightPixels - safeInsets.bottom
        )
        val anchorRect = getScreenRect(targetView)
        val anchorFrame = getScreenRect(targetView.getRootView())
        // Show below the anchor when it sits in the upper half of the safe area
        val showBelow = displayFrame.centerY() > anchorRect.centerY()
        if (showBelow) {
            arrowDown?.setVisibility(View.GONE)
            activeArrow = arrowUp
        } else {
            arrowUp?.setVisibility(View.GONE)
            activeArrow = arrowDown
        }
        // The popup is measured at its natural size. Its height is needed to place it above the
        // anchor, and its width to center it.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        anchorY =
                if (showBelow) anchorRect.bottom else (anchorRect.top - (contentView?.getMeasuredHeight() ?: 0))
        val rect = Rect(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight())
        // The popup is centered on the root view when that still spans the whole anchor; otherwise
        // it is centered on the anchor. The result is then clamped into the safe area. For
        // example, with a 1080 px root, a 600 px popup and an anchor from 100 to 200, idealX is
        // 240, which misses the anchor, so x becomes 150 - 300 = -150 and is clamped up to the
        // safe area's left edge.
        val idealX: Int = anchorFrame.centerX() - rect.width() / 2
        val x: Int = MathUtils.clamp(
                if ((anchorRect.left >= idealX) && (anchorRect.right <= rect.width() + idealX)) idealX else anchorRect.centerX() - rect.width() / 2,
                displayFrame.left, displayFrame.right - rect.width()
        )
        // Moves the arrow so its center sits over the anchor's center, measured from the popup's
        // left edge and net of the arrow's and the content's start padding.
        activeArrow?.apply {
            setTranslationX(
                    (anchorRect.centerX() - x - measuredWidth / 2 - paddingStart - contentView.getPaddingStart()).toFloat()
            )
        }
        this.showAtLocation(targetView, gravity, x, anchorY)
        return this
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
