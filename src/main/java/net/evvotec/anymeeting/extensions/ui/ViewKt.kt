/*
 * Extension helpers for Android views and fragments: wrapped click listeners, check listeners
 * gated by touch, visibility, padding and margins that keep current values for null sides,
 * keyboard show and hide, measured sizes and on-screen bounds, and window-inset listeners. The
 * inset listeners route margins through setMarginsWithDefaults into setMargins, and each returns
 * the insets unconsumed so later handlers still see them. Each inset listener replaces whatever
 * listener the view had before. resetMargins removes that listener and zeroes the margins, but
 * leaves the padding the listener set.
 */
@file:JvmName("ViewKt")

package net.evvotec.anymeeting.extensions.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.LayoutRes
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import util.isTablet
import app.ui.helpers.DebouncedClickListener as SafeClickListener

internal fun View.setSafeOnClickListener(onClick: (View) -> Unit) {
    val safeClickListener = SafeClickListener { view ->
        onClick(view)
    }
    // Replaces any click listener already set on the view.
    setOnClickListener(safeClickListener)
}

// Forwards check changes to the listener only when they follow a touch on the button.
@SuppressLint("ClickableViewAccessibility")
internal fun CompoundButton.bindCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener) {
    val trustedListener =
        object : CompoundButton.OnCheckedChangeListener {
            // A touch sets this and the next check change clears it, so one touch forwards at most
            // one change. Changes made while it is unset, such as setChecked from code, never
            // reach the listener.
            private var armed = false

            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (armed) {
                    armed = false
                    listener.onCheckedChanged(buttonView, isChecked)
                }
            }

            fun arm() {
                armed = true
            }
        }

    setOnCheckedChangeListener(trustedListener)

    // Returning false lets the button still handle the touch and toggle itself. This replaces any
    // touch listener set earlier.
    setOnTouchListener { _, _ ->
        trustedListener.arm()
        return@setOnTouchListener false
    }
}

internal fun View.setVisible(isVisible: Boolean) {
    visibility = if (isVisible) {
        View.VISIBLE
    } else {
        View.GONE
    }
}

internal fun View.setPaddingFromResources(
    @DimenRes start: Int? = null,
    @DimenRes top: Int? = null,
    @DimenRes end: Int? = null,
    @DimenRes bottom: Int? = null
) {

    // A null id keeps the current padding on that side. For example, passing only top changes the
    // top padding and leaves the other three as they are. Start and end are relative, so they
    // follow the layout direction.
    val pStart = start?.let { resources.getDimensionPixelSize(it) } ?: paddingStart
    val pTop = top?.let { resources.getDimensionPixelSize(it) } ?: paddingTop
    val pEnd = end?.let { resources.getDimensionPixelSize(it) } ?: paddingEnd
    val pBottom = bottom?.let { resources.getDimensionPixelSize(it) } ?: paddingBottom
    setPaddingRelative(pStart, pTop, pEnd, pBottom)
}

@Suppress("SameParameterValue")
internal fun View.setMarginsWithDefaults(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    return setMargins(left, top, right, bottom)
}

@Suppress("MemberVisibilityCanBePrivate")
internal fun View.setMargins(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    // With no layout params yet, nothing happens. Params that are not MarginLayoutParams are
    // reassigned unchanged. Left and right fall back to the current start and end margins, and top
    // and bottom fall back to their current values.
    layoutParams = (layoutParams ?: return).apply {
        (this as? ViewGroup.MarginLayoutParams)?.let { params ->
            params.setMargins(
                left ?: params.marginStart,
                top ?: (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
                right ?: params.marginEnd,
                bottom ?: (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            )
        }
    }
}

internal val View.isTablet
    get() = context.isTablet

internal fun ViewGroup.inflateLayout(
    @LayoutRes layoutRes: Int
): View {
    // With attachToRoot false, the parent only supplies layout params, so the caller must add the
    // returned view itself.
    return LayoutInflater.from(context).inflate(layoutRes, this, false)
}


internal fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

internal fun Fragment.hideKeyboard() {
    // If the fragment is not attached, context is null and nothing is done.
    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
    // If the fragment has no view, a null token is passed.
    imm.hideSoftInputFromWindow(view?.windowToken, 0)
}

internal fun EditText.showKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Focus is requested first because showSoftInput acts on the focused view.
    requestFocus()
    imm.showSoftInput(this, 0)
}

/**
 * A null view counts as 0. Without padding, a measuredWidth of 200 with paddingStart 16 and
 * paddingEnd 8 gives 176. The result is 0 before the view is measured.
 */
internal fun View?.measuredWidthIfExist(includePadding: Boolean): Float =
    when {
        this == null -> 0.0f
        includePadding -> this.measuredWidth.toFloat()
        else -> (this.measuredWidth - this.paddingStart - this.paddingEnd).toFloat()
    }

internal fun View?.measuredHeightIfExist(includePadding: Boolean): Float =
    when {
        this == null -> 0.0f
        includePadding -> this.measuredHeight.toFloat()
        else -> (this.measuredHeight - this.paddingBottom - this.paddingTop).toFloat()
    }

/**
 * Returns the content area inside the padding, in screen pixels. The third and fourth values are
 * the right and bottom edges. For example, a location of (100, 300), a measured size of 200x80 and
 * padding of 10 on every side give (110, 310, 290, 370).
 */
internal fun View.getBoundsOnScreen(): RectF {
    val array = IntArray(2)
    getLocationOnScreen(array)
    val left = array[0].toFloat() + paddingStart
    val width = array[0].toFloat() + measuredWidth - paddingEnd
    val top = array[1].toFloat() + paddingTop
    val height = array[1].toFloat() + measuredHeight - paddingBottom
    return RectF(
        left,
        top,
        width,
        height
    )
}

private const val ANDROID_KEYBOARD_MINIMAL_HEIGHT_THRESHOLD = 250

internal val WindowInsets.imeHeight: Int
    get() {
        val insetBottom = WindowInsetsCompat.toWindowInsetsCompat(this)
            .getInsets(WindowInsetsCompat.Type.ime())
            .bottom
        // Bottom IME insets below the threshold are reported as 0, so a small inset does not count
        // as an open keyboard. For example, 120 gives 0 and 800 gives 800.
        return if (insetBottom < ANDROID_KEYBOARD_MINIMAL_HEIGHT_THRESHOLD) {
            0
        } else {
            insetBottom
        }
    }

internal fun View.setSystemInsetsListener() {
    setOnApplyWindowInsetsListener { view: View, windowInsets: WindowInsets ->
        val insetsCompat = WindowInsetsCompat.toWindowInsetsCompat(windowInsets, view)
        val inset = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars())
        // The system-bar insets overwrite all four padding values.
        view.setPadding(inset.left, inset.top, inset.right, inset.bottom)
        windowInsets
    }
}

internal fun View.setStatusBarInsetsListener() {
    setOnApplyWindowInsetsListener { view: View, windowInsets: WindowInsets ->
        val insetsCompat = WindowInsetsCompat.toWindowInsetsCompat(windowInsets, view)
        val inset = insetsCompat.getInsets(WindowInsetsCompat.Type.statusBars())
        val insetsIgnoringVisibility =
            insetsCompat.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars())
        // The margin follows the visible inset. A shown 24 px bar gives a top margin of 24 and a
        // top padding of 24, while a hidden one gives a margin of 0 and keeps the padding at 24.
        // The other padding sides are set to 0.
        view.setMarginsWithDefaults(top = inset.top)
        // Top padding uses the status bar height even while it is hidden, so content keeps its
        // place when the bar toggles.
        view.setPadding(0, insetsIgnoringVisibility.top, 0, 0)
        windowInsets
    }
}

internal fun View.setNavigationInsetsListener() {
    setOnApplyWindowInsetsListener { view, windowInsets ->
        val insets = WindowInsetsCompat.toWindowInsetsCompat(windowInsets, view)
            .getInsets(WindowInsetsCompat.Type.navigationBars())
        val insetsIgnoringVisibility = WindowInsetsCompat.toWindowInsetsCompat(windowInsets, view)
            .getInsetsIgnoringVisibility(WindowInsetsCompat.Type.navigationBars())
        // The margin becomes 0 when the bar is hidden. The padding call below also sets the left,
        // top and right padding to 0.
        view.setMarginsWithDefaults(bottom = insets.bottom)
        // Bottom padding takes the navigation bar height even while hidden, on top of the bottom
        // margin from the visible inset.
        view.setPadding(0, 0, 0, insetsIgnoringVisibility.bottom)
        windowInsets
    }
}

internal fun View.getColor(@ColorRes colorRes: Int): Int = androidx.core.content.ContextCompat.getColor(context, colorRes)

internal fun View.resetMargins() {
    // Removing the listener first stops a later inset dispatch from setting the margins again.
    this.setOnApplyWindowInsetsListener(null)
    if (layoutParams is ViewGroup.MarginLayoutParams) {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            leftMargin = 0
            topMargin = 0
            rightMargin = 0
            bottomMargin = 0
        }
    }
}
