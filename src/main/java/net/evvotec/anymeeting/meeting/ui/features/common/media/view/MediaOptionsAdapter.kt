/*
 * Shows media options in a RecyclerView as either list rows or grid cells, chosen once by the
 * constructor type. setItems swaps the whole list and redraws it, and every bound holder gets the
 * shared listener so it can report taps with the item and its view.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.media.view

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import model.MediaOptionItem
import viewholder.MediaOptionsGridViewHolder
import viewholder.MediaOptionsListViewHolder

class MediaOptionsAdapter(
    private val type: Type,
    private val listener: OptionClickListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    enum class Type {
        LIST,
        GRID,
    }

    private var items: List<MediaOptionItem> = emptyList()

    fun setItems(value: List<MediaOptionItem>) {
        items = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder =
        when (Type.values()[viewType]) {
            Type.LIST -> MediaOptionsListViewHolder(parent)
            Type.GRID -> MediaOptionsGridViewHolder(parent)
        }

    /**
     * All positions return the constructor type's ordinal, which onCreateViewHolder turns back
     * into a Type, so one adapter never mixes list and grid holders.
     */
    override fun getItemViewType(position: Int): Int = type.ordinal

    override fun getItemCount() = items.size

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        // getOrNull gives holders null instead of throwing for a position past the list.
        val item = items.getOrNull(position)
        if (holder is MediaOptionsListViewHolder) {
            holder.bind(item, listener)
            return
        }

        if (holder is MediaOptionsGridViewHolder) {
            holder.bind(item, listener)
        }
    }

    interface OptionClickListener {
        fun onMediaOptionClick(
            item: MediaOptionItem,
            view: View,
        )
    }
}
