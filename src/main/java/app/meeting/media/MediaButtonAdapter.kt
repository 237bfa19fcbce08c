/*
 * Supplies MediaOption buttons to a RecyclerView. setItems replaces the list, the single
 * MediaButtonType picks the holder class for every row, and clicks are passed on through
 * ButtonClickListener.
 */
package app.meeting.media

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import option.MediaOption

class MediaButtonAdapter(
    private val type: MediaButtonType,
    private val listener: ButtonClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<MediaOption> = emptyList()

    fun setItems(items: List<MediaOption>) {
        this.items = items
        // Every row is redrawn, since no diff of old and new items is computed.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ListButtonViewHolder -> holder.bind(items.getOrNull(position), listener)
            is GridButtonViewHolder -> holder.bind(items.getOrNull(position), listener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (MediaButtonType.values()[viewType]) {
            MediaButtonType.LIST -> ListButtonViewHolder(parent)
            else -> GridButtonViewHolder(parent)
        }

    override fun getItemCount(): Int = items.size

    /**
     * Every position reports the same view type, so all rows share one holder class.
     */
    override fun getItemViewType(position: Int): Int = type.ordinal

    interface ButtonClickListener {
        fun onMediaOptionClick(option: MediaOption, view: View)
    }
}
