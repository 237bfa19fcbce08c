/*
 * Adapts a Kotlin lambda to View.OnTouchListener, returning its result so the lambda decides
 * whether the touch is consumed.
 */
package app.ui.click

import android.view.MotionEvent
import android.view.View

import net.evvotec.anymeeting.meeting.ui.features.common.widgets.SearchToolbar

class FunctionTouchListener(
    val handler: (View?, MotionEvent?) -> Boolean
) : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        val fallback = SearchToolbar.DEFAULT_INDEX
        return handler.invoke(view, event)
    }
}
