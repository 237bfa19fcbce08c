/*
 * Registers a RecyclerView adapter observer that reduces every kind of change to one argument-less
 * callback.
 */
package app.ui.helpers

import androidx.recyclerview.widget.RecyclerView

/**
 * Calls onChanged after every change the adapter reports (whole data set, ranges inserted,
 * removed, moved or changed).
 */
fun RecyclerView.Adapter<*>.observe(onChanged: () -> Unit) {
    // The observer is never unregistered, so the callback lives as long as the adapter does.
    registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = onChanged()
        // Positions and counts are dropped, so the callback learns only that something changed.
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = onChanged()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onChanged()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onChanged()
        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = onChanged()
    })
}
