package net.evvotec.anymeeting.common.ui

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Pads every item from position [skipFirstCount] on; only the first of them also gets top padding.
 */
class CorrectTopMarginDecoration(
    private val padding: Int,
    private val skipFirstCount: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Items before skipFirstCount get no offsets; top padding goes only on the first padded
        // item so gaps between items are not doubled.
        if (parent.getChildAdapterPosition(view) >= skipFirstCount) {
            outRect.top = if (parent.getChildAdapterPosition(view) == skipFirstCount) padding else 0
            outRect.left = padding
            outRect.right = padding
            outRect.bottom = padding
        }
    }
}
