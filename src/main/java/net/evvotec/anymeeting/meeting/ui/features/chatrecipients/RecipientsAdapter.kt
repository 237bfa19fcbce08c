/*
 * Backs the recipients list with a fixed "Everyone" row followed by the current attendees. Each
 * setRecipients call rebuilds the display list and refreshes the whole view. The view type is
 * chosen per item. Every holder receives the listener, so taps reach the fragment.
 */
package net.evvotec.anymeeting.meeting.ui.features.chatrecipients

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.attendee.list.AttendeeItem
import chat.ChatRecipient
import app.databinding.ChatRecipientBinding
import meeting.chat.ui.AttendeeViewHolder
import meeting.chat.ui.EveryoneViewHolder
import recipients.EveryoneItem

class RecipientsAdapter(
    private val listener: RecipientsListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var recipients: List<AttendeeItem> = listOf()
    /**
     * This starts empty only until init calls rebuildItems, which adds the Everyone row.
     */
    private var displayItems: List<Any> = recipients

    private fun rebuildItems() {
        // The Everyone row always sits at position 0, so attendee i is shown at position i + 1.
        // For example, 3 attendees give 4 rows.
        displayItems = listOf(EveryoneItem()) + recipients
        notifyDataSetChanged()
    }

    init {
        setHasStableIds(true)
        rebuildItems()
    }

    fun setRecipients(recipients: List<AttendeeItem>) {
        this.recipients = recipients
        rebuildItems()
    }

    override fun getItemViewType(position: Int): Int {
        // Out-of-range positions and unknown items fall back to the Everyone type.
        return when (displayItems.getOrNull(position)) {
            is EveryoneItem -> VIEW_TYPE_EVERYONE
            is AttendeeItem -> VIEW_TYPE_ATTENDEE
            else -> VIEW_TYPE_EVERYONE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = displayItems.getOrNull(position)
        // The holder's class, not the item, decides which bind call runs. An attendee holder
        // receives null if the item is not an AttendeeItem.
        when (holder) {
            is EveryoneViewHolder -> holder.bindEveryone()
            is AttendeeViewHolder -> holder.bindAttendee(item as? AttendeeItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_ATTENDEE ->
                AttendeeViewHolder(ChatRecipientBinding.inflate(layoutInflater, parent), listener)
            VIEW_TYPE_EVERYONE ->
                EveryoneViewHolder(ChatRecipientBinding.inflate(layoutInflater, parent), listener)
            else ->
                EveryoneViewHolder(ChatRecipientBinding.inflate(layoutInflater, parent), listener)
        }
    }

    override fun getItemCount(): Int {
        return displayItems.size
    }

    override fun getItemId(position: Int): Long {
        // The id is the item's hashCode, or 0 for an out-of-range position, so equal items share
        // an id.
        return displayItems.getOrNull(position)?.hashCode()?.toLong() ?: 0
    }

    interface RecipientsListener {
        fun onAttendeeClick(recipient: ChatRecipient)

        fun onEveryoneClick()
    }

    companion object {
        const val VIEW_TYPE_ATTENDEE = 1
        const val VIEW_TYPE_EVERYONE = 0
    }
}
