package app.flow

import android.content.Context
import android.widget.Toast

/** The toast helper the app's Kotlin callers reach as ToastUtils.showToast(context, text). */
object ToastUtils {
    @JvmStatic
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
