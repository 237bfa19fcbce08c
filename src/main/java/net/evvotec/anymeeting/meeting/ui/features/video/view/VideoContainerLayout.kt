/*
 * Hosts a VideoGridLayout that fills this frame and keeps it in step with a VideoGridAdapter.
 * setAdapter moves the data-set observer to the new adapter. Every change notification rebinds the
 * adapter to the grid and pushes the grid's cellSize to the optional VideoSizeListener. The
 * listener also hears the cell size after each measure pass with a non-zero size. layoutHelper
 * saves state before each rebind and animates on layout while there are at most two tiles.
 */
package net.evvotec.anymeeting.meeting.ui.features.video.view

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.widget.FrameLayout
import net.evvotec.anymeeting.meeting.ui.features.video.VideoGridAdapter
import video.render.VideoSizeListener
import meeting.video.state.VideoAnimator

class VideoContainerLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val gridLayout = VideoGridLayout(context, attrs)

    private val layoutHelper = VideoAnimator(this)

    private val dataObserver = object : DataSetObserver() {

        override fun onChanged() {
            updateLayout()
        }
    }

    var adapter: VideoGridAdapter? = null
        private set

    private var layoutListener: VideoSizeListener? = null

    init {
        addView(gridLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun updateLayout() {
        layoutHelper.saveLayout()

        adapter?.let {
            gridLayout.setAdapter(it)
        } ?: detachAdapter()

        // cellSize reflects the grid's size when it was last computed; if the rebind changes that
        // size, onMeasure reports again.
        layoutListener?.onCellSizeChanged(gridLayout.cellSize)
    }

    fun setAdapter(adapter: VideoGridAdapter) {
        // The old adapter is unsubscribed and its views released before switching, so its
        // notifications stop reaching the grid.
        this.adapter?.unregisterDataSetObserver(dataObserver)

        detachAdapter()

        this.adapter = adapter

        adapter.registerDataSetObserver(dataObserver)

        updateLayout()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        if ((adapter?.count ?: 0) <= 2) {
            layoutHelper.animateLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (measuredWidth > 0 && measuredHeight > 0) {
            layoutListener?.onCellSizeChanged(gridLayout.cellSize)
        }
    }

    fun clearLayoutListener() {
        layoutListener = null
    }

    fun detachAdapter() {
        gridLayout.detachAdapter(adapter)
    }

    fun setLayoutListener(listener: VideoSizeListener) {
        this.layoutListener = listener
    }
}
