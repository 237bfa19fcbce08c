/*
 * Android helpers for screen metrics, dp conversion, argument checks and toasts. Most toast
 * overloads forward to Context.showToast(String), which shows a long toast at the default
 * position. Only showToastResId goes through showToastAboveActionBar, which places the toast below
 * the top by an action-bar-derived offset.
 */
package app.flow

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.util.Size
import android.util.TypedValue
import android.view.Gravity
import android.view.WindowManager
import android.widget.Toast
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import app.call.media.FeatureState
import app.text2.ResourceText2
import attendee.ContentState
import net.serverdata.newmeeting.R

/**
 * If no WindowManager is available the returned point stays at (0, 0).
 */
fun Context.getRealScreenSize(): Point {
    val point = Point()
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as? WindowManager
    windowManager?.defaultDisplay?.getRealSize(point)
    return point
}

fun showToastAboveActionBar(context: Context, message: String) {
    val toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
    val typedValue = TypedValue()
    // The offset is the action bar height plus 8dp, or 20dp if the attribute doesn't resolve. At
    // density 2 with a 56dp bar this gives 112 + 16 = 128 px.
    val yOffset = if (context.theme.resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
        TypedValue.complexToDimensionPixelSize(typedValue.data, context.resources.displayMetrics).toFloat() + context.dpToPx(8)
    } else {
        context.dpToPx(20)
    }
    toast.setGravity(Gravity.TOP, 0, yOffset.toInt())
    toast.show()
}
/**
 * Returns Unit when the expression holds; otherwise the message's toString() becomes the exception
 * text.
 */
fun checkArgument(expression: Boolean, errorMessage: Any?): Unit = if (!expression) throw IllegalArgumentException(errorMessage.toString()) else Unit

/**
 * The result is typed Any, so callers must cast back to the original type.
 */
fun checkNotNull(reference: Any?, errorMessage: Any?): Any {
    if (reference == null) {
        throw NullPointerException(errorMessage.toString())
    }
    return reference
}
fun Context.dpToPxFloat(dp: Float): Float = resources.displayMetrics.density * dp
/**
 * Returns a float, so callers needing pixels must round or truncate, as showToastAboveActionBar
 * does with toInt.
 */
fun Context.dpToPx(dp: Int): Float = resources.displayMetrics.density * dp
fun Context.getAppLabel(): String = getString(applicationInfo.labelRes)
fun Context.getDimensionPixelSize2(@DimenRes resource: Int): Int = resources.getDimensionPixelSize(resource)
val Resources.scrSz: Size
    inline get() = displayMetrics.run { Size(widthPixels, heightPixels) }

val FeatureState.isEnabled: Boolean
    inline get() = this == FeatureState.ENABLED

/**
 * A null context or missing configuration yields false.
 */
val Context?.isLandscape: Boolean
    get() {
        return this?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

/**
 * A null state counts as stopped.
 */
val ContentState?.isStopped: Boolean
    get() = this == null || this == ContentState.STOPPED

fun Context.showToastRes(@StringRes messageRes: Int) {
    val message = getString(messageRes)
    showToast(message)
}
fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}
fun Context.showToastMessage(messageResult: ResourceText2) {
    Toast.makeText(this, messageResult.resolve(this), Toast.LENGTH_LONG).show()
}
/**
 * The JVM name keeps this extension apart from the top-level showToast(Context, Int), which
 * compiles to the same signature.
 */
@JvmName("showToastOfRes")
fun Context.showToast(@StringRes messageRes: Int) = showToastRes(messageRes)
/**
 * Renamed for the same reason, against the top-level showToast(Context, ResourceText2).
 */
@JvmName("showToastOfText")
fun Context.showToast(message: ResourceText2) = showToastMessage(message)
@JvmName("showToastMessageOfString")
fun Context.showToastMessage(message: String) = showToast(message)
fun showToast(context: Context, message: ResourceText2) = context.showToastMessage(message)
/**
 * Unlike the other toast helpers, this one shows the toast near the top, below the action bar.
 */
fun Context.showToastResId(@StringRes messageResId: Int) {
    val message = getString(messageResId)
    showToastAboveActionBar(this, message)
}


/**
 * Renamed because Context.showToast(String) has the same JVM signature.
 */
@JvmName("showToastIn")
fun showToast(context: Context, message: String) = context.showToast(message)

fun showToast(context: Context, @StringRes messageRes: Int) = context.showToastRes(messageRes)

/**
 * Renamed to avoid clashing with the extension Context.showTextToast(String).
 */
@JvmName("showTextToastIn")
fun showTextToast(context: Context, message: String) = context.showToast(message)

fun Context.showTextToast(message: String) = showToast(message)
