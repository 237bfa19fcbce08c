/*
 * Lays out adapter-supplied tiles as a vertical stack of horizontal row LinearLayouts. setAdapter
 * reuses existing tiles as convert views, appends new ones and releases the surplus, then calls
 * updateGrid. updateGrid picks rows and columns from the tile count and orientation, adds or
 * removes row containers, moves each tile into its row and recomputes cellSize. onMeasure reruns
 * updateGrid whenever the measured size changes, since the split and cell widths depend on it.
 */
package net.evvotec.anymeeting.meeting.ui.features.video.view

import android.content.Context
import android.util.AttributeSet
import android.util.Size
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import net.evvotec.anymeeting.meeting.ui.features.video.VideoGridAdapter
import kotlin.math.ceil
import kotlin.math.roundToInt

class VideoGridLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var rows: Int = 0

    private var columns: Int = 0

    private val rowLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
    private var cellLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f)
    private val rowViews = ArrayList<LinearLayout>()

    private val views = ArrayList<View>()

    private val viewCount: Int
        get() = views.size

    private var adapter: VideoGridAdapter? = null

    var cellSize: Size = Size(0, 0)
        private set

    init {
        orientation = VERTICAL
    }

    private fun updateGrid() {
        // With 5 tiles, sqrt(5) rounds to 2 and ceil(5/2) is 3, so landscape gives 2 rows by 3
        // columns and portrait 3 rows by 2 columns. Portrait with 3 or fewer tiles stacks them in
        // one column. With no tiles, 0/0.0 is NaN, which converts to 0.
        val sideLength = Math.pow(viewCount.toDouble(), 0.5).roundToInt()
        val sideLength2 = ceil(viewCount / sideLength.toDouble()).toInt()
        if (measuredHeight < measuredWidth) {
            rows = sideLength
            columns = sideLength2
        } else if (viewCount <= 3) {
            columns = 1
            rows = viewCount
        } else {
            rows = sideLength2
            columns = sideLength
        }
        // Several columns get a fixed width of measuredWidth / columns, so tiles in a short last
        // row match full rows and sit centred; 900 px over 3 columns is 300 px each.
        cellLayoutParams = if (columns > 1 && measuredWidth > 0) {
            LayoutParams(measuredWidth / columns, LayoutParams.MATCH_PARENT)
        } else {
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f)
        }
        val rowNumDiff = rowViews.size - rows
        when {
            rowNumDiff < 0 -> {
                for (i in 0 until -rowNumDiff) {
                    LinearLayout(context).also {
                        it.orientation = HORIZONTAL
                        it.gravity = Gravity.CENTER
                        addView(it, LayoutParams(rowLayoutParams))
                        rowViews.add(it)
                    }
                }
            }
            rowNumDiff > 0 -> {
                for (i in 0 until rowNumDiff) {
                    rowViews.removeAt(rowViews.size - 1).let {
                        it.removeAllViews()
                        removeView(it)
                    }
                }
            }
        }
        // A tile's row is index / columns and its slot is index % columns, so with 3 columns tile
        // 4 lands in row 1, slot 1. Tiles are visited in order, so a row's earlier slots fill
        // first.
        views.forEachIndexed { index, view ->
            val row = index / columns
            val rowLayout = rowViews[row]

            // rebind views to layout after re-shuffaling
            if (rowLayout.indexOfChild(view) < 0) {
                (view.parent as? LinearLayout)?.removeView(view)
                rowLayout.addView(view, index % columns, LayoutParams(cellLayoutParams))
            } else if (view.layoutParams?.width != cellLayoutParams.width) {
                view.layoutParams = LayoutParams(cellLayoutParams)
            }

            // Only tiles in the last row get their name margin shown.
            adapter?.setNameMarginVisible(view, row == rows - 1)
        }

        cellSize = if (columns > 0 && rows > 0) Size(measuredWidth / columns, measuredHeight / rows) else Size(0, 0)
    }

    fun setAdapter(adapter: VideoGridAdapter?) {
        this.adapter = adapter

        if (adapter != null) {
            for (i in 0 until adapter.count) {
                val oldItem = views.getOrNull(i)
                val newItem = adapter.getView(i, oldItem, this)
                // Only an empty slot stores the returned view; a filled slot keeps its existing
                // view in the list.
                if (oldItem == null) {
                    views.add(newItem)
                }
            }
            // Walks down from the last tile to the adapter count, so removals don't shift indices
            // still to visit; the range is empty when the adapter has at least as many items.
            for (i in (views.size - 1) downTo adapter.count) {
                val item = views[i]
                views.remove(item)
                rowViews.forEach { it.removeView(item) }
                adapter.releaseView(item)
            }
        } else {
            views.clear()
        }
        updateGrid()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val oldMeasuredHeight: Int = measuredHeight
        val oldMeasuredWidth: Int = measuredWidth
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // A changed size reruns updateGrid and measures again, so children use the new cell
        // params.
        if (measuredHeight != oldMeasuredHeight || measuredWidth != oldMeasuredWidth) {
            updateGrid()
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    fun detachAdapter(oldAdapter: VideoGridAdapter?) {
        views.forEach { oldAdapter?.releaseView(it) }
        setAdapter(null)
    }
}
