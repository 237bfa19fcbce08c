/*
 * A plain view that takes no focus or clicks by default and passes its window insets to a
 * MarginInsetsListener built with 15.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.insets.MarginInsetsListener

class WindowInsetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    init {
        isFocusable = false
        isFocusableInTouchMode = false
        @Suppress("RedundantSetterCall")
        isClickable = false

        setOnApplyWindowInsetsListener(MarginInsetsListener(15))
    }
}
