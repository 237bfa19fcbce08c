/*
 * Forwards a click only if at least 1500 ms of elapsedRealtime have passed since the last
 * forwarded click; quicker clicks are dropped.
 */
package app.ui.helpers

import android.view.View

class DebouncedClickListener(
    private val callback: (View) -> Unit
) : View.OnClickListener {

    private var debounceMillis = 1500
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        if (android.os.SystemClock.elapsedRealtime() - lastClickTime < debounceMillis)
            return
        lastClickTime = android.os.SystemClock.elapsedRealtime()
        callback(v)
    }
}
