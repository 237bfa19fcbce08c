/*
 * Shows one RecyclerView list that mixes four kinds of rows: dividers, join requests, attendees
 * and invited phone callers. Each of the three setters replaces one source list and calls
 * submitItems, which rebuilds the combined list and hands it to an AsyncListDiffer. DiffCallback
 * decides which rows are the same between lists. The differ's currentList is the only thing that
 * count, view types, stable ids and binding read. The forbidRequests flag lives outside that list
 * and reaches holders only through a full rebind.
 */
package net.evvotec.anymeeting.meeting.ui.features.attendeelist

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.attendee.list.AttendeeItem
import app.attendee.list.Divider
import app.databinding.AppBarToolbarBinding
import app.databinding.AttendeeItemBinding
import app.databinding.AttendeeJoinRequestItemBinding
import app.databinding.InvitedAttendeeItemBinding
import app.model.attendee.AttendeeJoinRequest
import app.model.attendee.InvitedAttendee
import net.serverdata.newmeeting.R
import app.attendee.holders.AttendeeViewHolder
import app.attendee.holders.InvitedAttendeeViewHolder
import app.attendee.holders.JoinRequestOptionsViewHolder
import app.attendee.holders.JoinRequestViewHolder

class AttendeeListAdapter(
    private val listener: AttendeeActionListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holders created in onCreateViewHolder receive this listener, except
     * InvitedAttendeeViewHolder, which is built without it; the adapter itself never calls it.
     */
    interface AttendeeActionListener {
        fun onMicMuteClick(attendee: AttendeeItem)

        fun onAttendeeClick(attendee: AttendeeItem)

        fun onJoinRequestClick(joinRequest: AttendeeJoinRequest)

        fun onJoinDecline(joinRequest: AttendeeJoinRequest)

        fun onJoinAccept(joinRequest: AttendeeJoinRequest)

        fun onJoinMenuItemClick(itemId: Int)
    }

    /**
     * AsyncListDiffer computes the diff off the main thread and then dispatches the updates to
     * this adapter. Until that finishes, currentList still holds the previous list.
     */
    private val differ =
        AsyncListDiffer(
            this,
            DiffCallback(),
        )

    /**
     * Builds rows in a fixed order. Example: 2 requests, 3 attendees and 1 caller give [Divider(),
     * R1, R2, Divider(joined), A1, A2, A3, P1], which is 8 rows. With no requests there are no
     * dividers at all. The titled divider appears only when both requests and attendees exist.
     */
    private fun submitItems() {
        val newItems = mutableListOf<Any>()
        if (joinRequests.isNotEmpty()) {
            newItems.add(Divider())
            newItems.addAll(joinRequests)
            if (attendees.isNotEmpty()) {
                newItems.add(Divider(R.string.attendee_list_joined_separator, false))
            }
        }
        newItems.addAll(attendees)
        newItems.addAll(phoneCallers)
        // A new list instance is passed on every call, so the differ never ignores the submission
        // as being the same list.
        differ.submitList(newItems, null)
    }

    private var attendees: List<AttendeeItem> = emptyList()

    fun setAttendees(newAttendees: List<AttendeeItem>) {
        this.attendees = newAttendees
        submitItems()
    }

    private var joinRequests: List<AttendeeJoinRequest> = emptyList()

    fun setJoinRequests(newJoinRequests: List<AttendeeJoinRequest>) {
        this.joinRequests = newJoinRequests
        submitItems()
    }

    private var forbidRequests = false

    /**
     * The flag is not part of the item list, so the differ cannot see a change to it.
     * notifyDataSetChanged rebinds every visible row so the holders get the new value.
     */
    fun setForbidRequests(forbidRequests: Boolean) {
        this.forbidRequests = forbidRequests
        notifyDataSetChanged()
    }

    /**
     * Must give each row a fixed id because setHasStableIds(true) is set in init. The id is
     * derived from the same key that DiffCallback.areItemsTheSame compares.
     */
    override fun getItemId(position: Int): Long {
        val item = differ.currentList.getOrNull(position) ?: return Long.MAX_VALUE
        return when (item) {
            is AttendeeItem -> {
                // The hash is an Int widened to Long, so attendee ids stay within the Int range,
                // far below the divider ids.
                item.id.hashCode().toLong()
            }

            is AttendeeJoinRequest -> {
                // Join request ids are negated to keep them apart from attendee hashes; a null
                // id gives 0.
                item.id?.hashCode()?.toLong()?.unaryMinus() ?: 0L
            }

            is InvitedAttendee -> {
                item.trackingId.hashCode().toLong()
            }

            is Divider -> {
                // Dividers take ids just below Long.MAX_VALUE keyed by title, so the untitled and
                // the titled divider differ.
                Long.MAX_VALUE - 1L - (item.title.hashCode().toLong() and 0xFFFFFFFFL)
            }

            else -> {
                // Out-of-range positions and unknown items share Long.MAX_VALUE.
                Long.MAX_VALUE
            }
        }
    }

    /**
     * 1 is a join request, 2 an attendee and 3 an invited caller. Dividers, unknown items and
     * out-of-range positions get 0. onCreateViewHolder maps 1, 3 and 0 explicitly and sends every
     * other type to AttendeeViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val item = differ.currentList.getOrNull(position)
        return when (item) {
            is AttendeeJoinRequest -> 1
            is AttendeeItem -> 2
            is InvitedAttendee -> 3
            else -> 0
        }
    }

    private var phoneCallers: List<InvitedAttendee> = emptyList()

    /**
     * submitItems reads differ and all three lists, which are declared above this block and so are
     * already initialized here. Moving any of them below init would leave it unset when this runs.
     * Stable ids are set before any observer is registered.
     */
    init {
        setHasStableIds(true)
        submitItems()
    }

    fun setPhoneCallers(phoneCallers: List<InvitedAttendee>) {
        this.phoneCallers = phoneCallers
        submitItems()
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        // If the position is out of range, listItem is null.
        val listItem = differ.currentList.getOrNull(position)
        when {
            // A mismatched or missing item reaches the holder as null through the as? casts. Only
            // attendee and join-request holders receive forbidRequests.
            holder is AttendeeViewHolder -> holder.bind(listItem as? AttendeeItem, forbidRequests)
            holder is JoinRequestViewHolder -> holder.bind(listItem as? AttendeeJoinRequest, forbidRequests)
            holder is InvitedAttendeeViewHolder -> holder.bind(listItem as? InvitedAttendee)
            holder is JoinRequestOptionsViewHolder -> holder.bind(listItem as? Divider)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            1 -> JoinRequestViewHolder(AttendeeJoinRequestItemBinding.inflate(inflater, parent), listener)
            3 -> InvitedAttendeeViewHolder(InvitedAttendeeItemBinding.inflate(inflater, parent))
            0 -> {
                // Binds the divider layout, failing when a required child view is missing
                val view = inflater.inflate(R.layout.list_divider_attendee, parent, false)
                // Tracks which lookup failed. It starts as the options id and switches to the
                // title id once options is found, so the exception names the first missing child.
                var missingId = R.id.join_request_options
                val options = ViewBindings.findChildViewById<ImageView>(view, R.id.join_request_options)
                if (options != null) {
                    missingId = net.evvotec.logger.R.id.title
                    val title = ViewBindings.findChildViewById<TextView>(view, net.evvotec.logger.R.id.title)
                    if (title != null) {
                        return JoinRequestOptionsViewHolder(
                            AppBarToolbarBinding(view as LinearLayout, options, title, 0),
                            listener,
                        )
                    }
                }
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
            else -> AttendeeViewHolder(AttendeeItemBinding.inflate(inflater, parent), listener)
        }
    }

    /**
     * Calls dismissMenu on divider holders before they are reused for another row.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is JoinRequestOptionsViewHolder) {
            holder.dismissMenu()
        }
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    /**
     * areItemsTheSame matches rows by the key of their kind, and areContentsTheSame then compares
     * them with equals.
     */
    class DiffCallback : DiffUtil.ItemCallback<Any>() {
        override fun areContentsTheSame(
            oldItem: Any,
            newItem: Any,
        ): Boolean {
            // An old item of an unknown kind never counts as having the same contents.
            return when (oldItem) {
                is Divider -> oldItem == newItem
                is AttendeeItem -> oldItem == newItem
                is InvitedAttendee -> oldItem == newItem
                is AttendeeJoinRequest -> oldItem == newItem
                else -> false
            }
        }

        override fun areItemsTheSame(
            oldItem: Any,
            newItem: Any,
        ): Boolean {
            if (oldItem.javaClass != oldItem.javaClass) {
                return false
            }
            // The keys are attendee id, join request id, invited trackingId and divider title, and
            // both items must be of the same kind. Two untitled dividers count as the same row.
            return when {
                oldItem is AttendeeItem && newItem is AttendeeItem -> oldItem.id == newItem.id
                oldItem is AttendeeJoinRequest && newItem is AttendeeJoinRequest -> oldItem.id == newItem.id
                oldItem is InvitedAttendee && newItem is InvitedAttendee -> oldItem.trackingId == newItem.trackingId
                oldItem is Divider && newItem is Divider -> oldItem.title == newItem.title
                else -> false
            }
        }
    }
}
