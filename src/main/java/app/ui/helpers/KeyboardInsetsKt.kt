/*
 * Android view helpers for adjusting margins and padding, showing and hiding the soft keyboard,
 * reading keyboard height from window insets, and measuring views. Most are extension functions
 * that act on one View, Fragment or EditText and keep no state between calls. The exception is the
 * checked-change guard, whose listener carries a flag armed by the touch listener installed
 * alongside it. Inset padding is handed to PaddingInsetsListener and clicks to
 * DebouncedClickListener.
 */
package app.ui.helpers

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
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import app.flow.isLandscape
import app.insets.PaddingInsetsListener
import dagger.hilt.android.internal.managers.ViewComponentManager.FragmentContextWrapper

/**
 * Null arguments keep the current margin, and left and right fall back to the relative start and
 * end margins. Reassigning layoutParams afterwards asks the view to lay out again; params that are
 * not margin params are left unchanged.
 */
fun View.updateMargins(
    newLeft: Int? = null,
    newTop: Int? = null,
    newRight: Int? = null,
    newBottom: Int? = null
) {
    layoutParams?.let { params ->
        (params as? ViewGroup.MarginLayoutParams)?.let {
            it.setMargins(
                newLeft ?: it.marginStart,
                newTop ?: (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
                newRight ?: it.marginEnd,
                newBottom ?: (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            )
        }
        layoutParams = params
    }
}

/**
 * Start and top take pixel values, while end and bottom take dimension resource ids resolved
 * through getDimensionPixelSize; null keeps the current padding.
 */
fun setRelativePaddingWithDefaults(
    view: View,
    newStart: Int? = null,
    newTop: Int? = null,
    newEnd: Int? = null,
    newBottom: Int? = null
) = view.setPaddingRelative(
    newStart ?: view.paddingStart,
    newTop ?: view.paddingTop,
    newEnd?.let { view.resources.getDimensionPixelSize(it) } ?: view.paddingEnd,
    newBottom?.let { view.resources.getDimensionPixelSize(it) }

        ?: view.paddingBottom
)


@SuppressLint("ClickableViewAccessibility")
fun CompoundButton.setCheckedListenerWithTouchGuard(listener: CompoundButton.OnCheckedChangeListener) {

    // Check changes are only forwarded once a touch has armed the listener
    val guardedListener = object : CompoundButton.OnCheckedChangeListener {


        // Set by any touch and cleared by the next check change, so only one change per touch is
        // forwarded; changes from setChecked without a touch are dropped.
        private var guarded = false

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (guarded) {
                guarded = false
                listener.onCheckedChanged(buttonView, isChecked)
            }
        }


        fun enable() {
            guarded = true
        }
    }


    setOnCheckedChangeListener(guardedListener)

    setOnTouchListener { _, _ ->
        guardedListener.enable()
        // Returning false lets the button still handle the touch and toggle itself.
        false
    }


}



/**
 * Null-safe when the fragment has no context or view, unlike the View overload below.
 */
fun Fragment.hideKeyboard() {
    (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(view?.windowToken, 0)
}

fun EditText.showKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).run {
        requestFocus()
        showSoftInput(this@showKeyboard, 0)
    }
}

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}

fun getImeHeight(insets: WindowInsets): Int {
    val imeInsets = WindowInsetsCompat.toWindowInsetsCompat(insets, null)
        .getInsets(WindowInsetsCompat.Type.ime())
    val imeInsetBottom = imeInsets.bottom
    // Small bottom insets are not treated as an open keyboard
    return if (imeInsetBottom < 250) 0 else imeInsetBottom
}

fun View.setOnClickAction(f: (View) -> Unit) = setOnClickListener(DebouncedClickListener { f(it) })

fun ViewGroup.inflateView(layout: Int): View =
    LayoutInflater.from(this.context).inflate(layout, this, false)

fun View.isLargeScreen(): Boolean =
    this.context.isLandscape

/**
 * Hilt wraps fragment contexts, so the wrapper's base context is returned instead.
 */
val View.unwrappedContext: Context
    get() {
        val contextT = context
        return if (contextT is FragmentContextWrapper)
            contextT.baseContext
        else context
    }

val View.screenBounds: RectF
    get() {
        // For example, a view at screen (100, 200), measured 300x150 with padding 10 all round,
        // gives RectF(110, 210, 390, 340); the view must already be measured.
        val location = IntArray(2).apply(::getLocationOnScreen)
        return RectF(
            location[0].toFloat() + paddingStart,
            location[1].toFloat() + paddingTop,
            location[0].toFloat() + measuredWidth - paddingEnd,
            location[1].toFloat() + measuredHeight - paddingBottom
        )
    }

/**
 * A null view measures 0; without padding, top and bottom padding are subtracted from the measured
 * height.
 */
fun View?.viewHeight(withPadding: Boolean): Float =
    when {
        this == null -> 0f
        withPadding -> measuredHeight.toFloat()
        else -> (measuredHeight - paddingBottom - paddingTop).toFloat()
    }

fun View?.viewWidth(withPadding: Boolean): Float =
    when {
        this == null -> 0f
        withPadding -> measuredWidth.toFloat()
        else -> (measuredWidth - paddingStart - paddingEnd).toFloat()
    }

fun View.setBottomInsetsListener() {
    setOnApplyWindowInsetsListener(PaddingInsetsListener(2))
}

fun View.setTopInsetsListener() {
    setOnApplyWindowInsetsListener(PaddingInsetsListener(12))
}

fun View.setSideInsetsListener() {
    setOnApplyWindowInsetsListener(PaddingInsetsListener(3))
}

fun View.setVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.removeMargins() {
    // Removing the insets listener first stops it from reacting to later insets.
    setOnApplyWindowInsetsListener(null)

    (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
        leftMargin = 0
        rightMargin = 0
        topMargin = 0
        bottomMargin = 0
    }
}
