/*
 * A text view whose measured width shrinks to its widest laid-out line plus horizontal padding,
 * keeping the height from the normal measure.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.ceil

class WrappedTextView(context: Context, attrs: AttributeSet?) :
    AppCompatTextView(context, attrs, android.R.attr.textViewStyle) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val layout = layout
        val lines = layout.lineCount
        var maxWidth = 0f
        for (i in 0 until lines) {
            val w = layout.getLineWidth(i)
            // Same as w >= maxWidth.
            if (!(w < maxWidth)) {
                maxWidth = w
            }
        }
        val widthAfterTrim = ceil(maxWidth).toInt()
        setMeasuredDimension(
            widthAfterTrim + paddingStart + paddingEnd,
            measuredHeight
        )
    }
}
