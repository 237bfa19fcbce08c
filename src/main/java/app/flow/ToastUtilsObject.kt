/*
 * Static entry points, through @JvmStatic, for Java and Kotlin callers. Every one but the string
 * showToast forwards to a Context or Resources extension, and the object keeps no state.
 */
package app.flow

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.util.Size
import androidx.annotation.StringRes
import app.text2.ResourceText2
import android.widget.Toast

/** The toast helper the app's Kotlin callers reach as ToastUtils.showToast(context, text). */
object ToastUtils {
    @JvmStatic
    fun showToast(context: Context, message: String) {
        // The string overload builds its toast here, always with the long duration.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    @JvmStatic
    fun show(context: Context, message: String) = context.showToast(message)

    @JvmStatic
    fun showToast(context: Context, @StringRes messageRes: Int) = context.showToastRes(messageRes)

    @JvmStatic
    fun showToast(context: Context, message: ResourceText2) = context.showToastMessage(message)

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float = context.dpToPxFloat(dp)

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Float = context.dpToPx(dp)

    /**
     * toInt truncates toward zero, so a result of 2.75 px becomes 2.
     */
    @JvmStatic
    fun dpToPxInt(context: Context, dp: Int): Int = context.dpToPx(dp).toInt()

    @JvmStatic
    fun getScreenSize(resources: Resources): Size = resources.scrSz

    @JvmStatic
    fun getScreenSize(context: Context): Point = context.getRealScreenSize()

    @JvmStatic
    fun getSourceName(context: Context): String = context.getAppLabel()

    /**
     * The context may be null; it is passed on to the extension as it is.
     */
    @JvmStatic
    fun isLandscape(context: Context?): Boolean = context.isLandscape
}
