/*
 * Shows chat messages and extra notices in a RecyclerView. setMessages and setExtraItems each
 * store one list and then rebuild a combined, reversed list, which AsyncListDiffer compares
 * against the shown one. Every position lookup reads the differ's current list. The view type
 * comes from each item's class and flags, and binding also receives a group position worked out
 * from neighbouring messages by sender, respondent and minute. Holders report attendee clicks back
 * to this adapter, which passes them on to the listener only while clicks are enabled.
 */
package chat.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import chat.ChatMessage as Attendee
import chat.ChatNotice
import chat.ChatRecipient
import androidx.viewbinding.ViewBindings
import app.databinding.AttendantChatMessageBinding
import app.databinding.ChatRecipientBinding
import app.databinding.SwitchableContainerBinding
import app.databinding.SwitchableLayoutBinding
import grouping.GroupPosition
import java.text.DateFormat
import java.util.ArrayList
import java.util.Locale
import chat.viewmodel.AttendeeClickListener
import net.serverdata.newmeeting.R
import chat.ui2.AttendeeViewHolder
import chat.ui2.ServiceMessageViewHolder
import chat.ui2.UndeliveredMessageViewHolder
import chat.ui2.UserMessageViewHolder

/**
 * RV adapter for messages in chat.
 */
class ChatAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>(), AttendeeClickListener {

	/** Message list. */
	private var messages: List<Attendee> = emptyList()

	/** Extra items to be shown in chat. */
	private var extraItems: List<ChatNotice> = emptyList()

	/**
	 * Receives the clicks forwarded by onAttendeeClick; while it is null, clicks are dropped.
	 */
	private var listener: AttendeeClickListener? = null

	/**
	 * Gates click forwarding and is also passed to holders as the flag for showing names.
	 */
	private var clickEnabled = false

	/**
	 * Short time format in the device locale, shared by user and attendee message holders.
	 */
	private val dateFormatter: DateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())

	/** Set messages to RV. */
	fun setMessages(value: List<Attendee>) {
		messages = value
		// Rebuilds from both stored lists, so extra items set earlier are kept.
		submitCombinedList()
	}

	fun setClickEnabled(enabled: Boolean) {
		clickEnabled = enabled
		// Rebinds every row directly rather than through the differ, because the flag changes how
		// each message is drawn.
		notifyDataSetChanged()
	}

	/** Set extra items to RV. */
	fun setExtraItems(value: List<ChatNotice>) {
		extraItems = value
		submitCombinedList()
	}

	/** Differ that calculates
	 * for adapter new data. */
	private val differ = AsyncListDiffer<Any>(this, ItemDiffCallback())

	init {
		// Ids come from getItemId, which hashes the item, so items that are equal keep the same id
		// across updates.
		setHasStableIds(true)
	}

	override fun getItemViewType(position: Int): Int {
		val item = getItemAt(position)
		// Anything that is not a message, meaning a ChatNotice or an empty position, falls through
		// to the undelivered layout.
		return when {
			// The notification check comes first, so a notification is a service message even if
			// isUserMessage is set; a null flag counts as false.
			item is Attendee && item.isNotification == true -> VIEW_TYPE_SERVICE_MESSAGE
			item is Attendee && item.isUserMessage -> VIEW_TYPE_USER_MESSAGE
			item is Attendee -> VIEW_TYPE_ATTENDEE_MESSAGE
			else -> VIEW_TYPE_UNDELIVERED_MESSAGE
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val inflater = LayoutInflater.from(parent.context)
		return when (viewType) {
			VIEW_TYPE_USER_MESSAGE -> {
				// Inflated without attaching to the parent, because RecyclerView adds the view
				// itself; each required child is looked up so a missing id fails here with its
				// resource name.
				val view = inflater.inflate(R.layout.list_item_user_chat_message, parent, false)
				val attendeeName = requireTextView(view, R.id.attendeeName)
				val messageDirection = requireTextView(view, R.id.messageDirection)
				val messageText = requireTextView(view, R.id.messageText)
				val messageTime = requireTextView(view, R.id.messageTime)
				val privateChatMark = requireTextView(view, R.id.privateChatMark)
				UserMessageViewHolder(
					binding = ChatRecipientBinding(view as ConstraintLayout, attendeeName, messageDirection, messageText, messageTime, privateChatMark, 2),
					dateFormat = dateFormatter,
					callback = this
				)
			}
			VIEW_TYPE_SERVICE_MESSAGE -> {
				val view = inflater.inflate(R.layout.list_item_service_chat_message, parent, false)
				val messageText = requireTextView(view, R.id.messageText)
				ServiceMessageViewHolder(
					SwitchableContainerBinding(view as ConstraintLayout, messageText, 0)
				)
			}
			// Only this type uses the binding's own inflate; the other types inflate the layout
			// and assemble the binding from views found by id.
			VIEW_TYPE_ATTENDEE_MESSAGE -> AttendeeViewHolder(
				binding = AttendantChatMessageBinding.inflate(inflater, parent),
				dateFormat = dateFormatter,
				callback = this
			)
			else -> {
				val view = inflater.inflate(R.layout.list_item_user_undelivered_chat_message, parent, false)
				val messageText = requireTextView(view, R.id.messageText)
				UndeliveredMessageViewHolder(
					SwitchableLayoutBinding(view as ConstraintLayout, messageText, 1)
				)
			}
		}
	}

	/** Finds a required text view in an inflated item layout. */
	private fun requireTextView(view: View, id: Int): TextView =
		ViewBindings.findChildViewById<TextView>(view, id)
			?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		// Item is null for a position outside the differ's list, and the safe casts hand holders
		// null instead of throwing.
		val item = getItemAt(position)
		when (holder) {
			is AttendeeViewHolder -> holder.bind(
				user = item as? Attendee,
				showNames = clickEnabled,
				groupPosition = getItemPosition(position)
			)

			is UserMessageViewHolder -> holder.bind(
				attendee = item as? Attendee,
				namesAreVisible = clickEnabled,
				groupPosition = getItemPosition(position)
			)

			is ServiceMessageViewHolder -> holder.bind(item as? Attendee)
			is UndeliveredMessageViewHolder -> holder.bind(item as? ChatNotice)
		}
	}

	/**
	 * Counts the differ's list rather than messages plus extraItems, so the count changes only
	 * once a submitted list is applied.
	 */
	override fun getItemCount(): Int = differ.currentList.size

	override fun getItemId(position: Int): Long {
		val item = getItemAt(position)
		// An empty position gives id 0.
		return item?.hashCode()?.toLong() ?: 0
	}

	fun setListener(listener: AttendeeClickListener?) {
		this.listener = listener
	}

	override fun onAttendeeClick(recipient: ChatRecipient?) {

		// Holders always call back here, so this check is what suppresses clicks while they are
		// disabled.
		if (!clickEnabled) return

		listener?.onAttendeeClick(recipient)
	}

	/** Build data set by messages and items to be shown
	 * in chat. */
	private fun submitCombinedList() {
		val list: MutableList<Any> = ArrayList()
		list.addAll(messages)
		list.addAll(extraItems)
		// Example: messages [m1, m2] and notices [n1] give [n1, m2, m1].
		list.reverse()

		/* Calculate actions for data set RecyclerView.AdapterDataObserver, so adapter can call
		* methods related. */
		differ.submitList(list, {})
	}

	/**
	 * getOrNull turns out-of-range indexes, such as the -1 or size probed by neighbour checks,
	 * into null.
	 */
	private fun getItemAt(index: Int): Any? = differ.currentList.getOrNull(index)

	/**
	 * Example: an item grouped with index+1 but not with index-1 is BOTTOM; one grouped with both
	 * is CENTER; one grouped with neither is NONE.
	 */
	private fun getItemPosition(index: Int): GroupPosition {
		val isClosedWithNext = isSameGroup(index, index + 1)
		val isClosedWithPrevious = isSameGroup(index, index - 1)
		return when {
			(isClosedWithPrevious && isClosedWithNext) -> GroupPosition.CENTER
			isClosedWithNext -> GroupPosition.BOTTOM
			isClosedWithPrevious -> GroupPosition.TOP
			else -> GroupPosition.NONE
		}
	}

	private fun isSameGroup(index: Int, otherIndex: Int): Boolean {
		// Non-message items and missing neighbours never group.
		val item = getItemAt(index) as? Attendee ?: return false
		val otherItem = getItemAt(otherIndex) as? Attendee ?: return false

		// Times are compared in whole minutes by integer division, with null counted as 0: 120000
		// and 179999 both give 2 and group together, while 180000 gives 3.
		return if (item.attendantId == otherItem.attendantId
			&& item.respondId == otherItem.respondId
			&& (item.time ?: 0L) / 60000 == (otherItem.time ?: 0L) / 60000
		) {
			true
		} else {
			false
		}
	}

	private class ItemDiffCallback : DiffUtil.ItemCallback<Any>() {
		/**
		 * Identity and content both use equals, so an edited message shows up as a removal plus an
		 * insertion rather than a change.
		 */
		@SuppressLint("DiffUtilEquals")
		override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem

		override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem
	}

	private companion object {

		private const val VIEW_TYPE_USER_MESSAGE = 0

		private const val VIEW_TYPE_UNDELIVERED_MESSAGE = 1

		private const val VIEW_TYPE_ATTENDEE_MESSAGE = 2

		private const val VIEW_TYPE_SERVICE_MESSAGE = 3
	}
}
