package utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.util.Size

/** Display sizes in pixels. */
object ToastUtils {
    @JvmStatic
    fun getScreenSize(context: Context): Point {
        val metrics = context.resources.displayMetrics
        return Point(metrics.widthPixels, metrics.heightPixels)
    }

    @JvmStatic
    fun getScreenSize(resources: Resources): Size {
        val metrics = resources.displayMetrics
        return Size(metrics.widthPixels, metrics.heightPixels)
    }
}
