/*
 * Feeds the home schedule list. Row 0 is always the start-meeting header, followed by one row per
 * scheduled meeting or, when there are none, a single placeholder row. That placeholder is blank
 * when a calendar is connected and is the calendar connect row otherwise. Each setter stores its
 * flag and redraws the whole list only when the value changes. getItemCount, getItemId,
 * onBindViewHolder and onCreateViewHolder all follow the kind that getItemViewType derives from
 * position and state.
 */
package app.home.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.bindings.schedule.ListItemCalendarEmptyBinding as CalendarConnectBinding
import app.bindings.schedule.ListItem
import app.bindings.schedule.ListItemCalendarHeaderHolderBinding as MeetingStartBinding
import app.bindings.schedule.ListItemCalendarBinding as ScheduledMeetingBinding
import meetingdata.ScheduledMeetingData

class HomeAdapter(
    private val listener: CompositeListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read only by the start row, where it switches the button text between entering an active
     * meeting and starting one.
     */
    private var isActive: Boolean = false

    /**
     * Chooses the placeholder kind when the list is empty: true gives the blank row, false the
     * calendar connect row.
     */
    private var hasCalendar: Boolean = false
    /**
     * calendarError and hintVisible reach only the calendar connect row, as its error look and its
     * connect button visibility.
     */
    private var calendarError: Boolean = false
    private var hintVisible: Boolean = false

    private var progressing: Boolean = false

    private var query: String? = null
    private var hasSyncHint: Boolean = false

    private var items: List<ScheduledMeetingData> = emptyList()

    init {
        // Stable ids let RecyclerView match rows across the full redraws that the setters trigger,
        // and getItemId supplies them.
        setHasStableIds(true)
    }

    fun setHintVisible(hint: Boolean) {
        if (hintVisible != hint) {
            hintVisible = hint
            notifyDataSetChanged()
        }
    }


    fun setSyncHint(hint: Boolean) {
        if (hasSyncHint != hint) {
            hasSyncHint = hint
            notifyDataSetChanged()
        }
    }

    fun setProgressing(isProgressing: Boolean) {
        if (progressing != isProgressing) {
            progressing = isProgressing
            notifyDataSetChanged()
        }
    }

    fun setActive(active: Boolean) {
        if (isActive != active) {
            isActive = active
            notifyDataSetChanged()
        }
    }

    fun setCalendarError(error: Boolean) {
        if (calendarError != error) {
            calendarError = error
            notifyDataSetChanged()
        }
    }

    fun setHasCalendar(enabled: Boolean) {
        if (hasCalendar != enabled) {
            hasCalendar = enabled
            notifyDataSetChanged()
        }
    }

    /**
     * Always redraws, even for an equal list, because the new list is not compared with the old
     * one.
     */
    fun setItems(meetings: List<ScheduledMeetingData>) {
        items = meetings
        notifyDataSetChanged()
    }

    fun setQuery(search: String?) {
        if (query != search) {
            query = search
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        // With no meetings this gives 1 + 1 = 2 rows: the start row and a single placeholder row,
        // whose type getItemViewType picks from hasCalendar.
        return FIXED_COUNT + if (items.isNotEmpty()) items.size else 1
    }

    override fun getItemId(position: Int): Long {
        return when (getItemViewType(position)) {
            VIEW_MEETING -> {
                // Meeting rows start at index FIXED_COUNT, so position 3 maps to items[2]. A
                // missing item gives id 0.
                val meeting = items.getOrNull(position - FIXED_COUNT)
                meeting?.hashCode()?.toLong() ?: 0L
            }
            else -> {
                // Non-meeting rows use their view type as id; each type appears at most once.
                getItemViewType(position).toLong()
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // With FIXED_COUNT 1, only position 0 is the start row, and every later position is a
            // meeting row when items exist.
            position == FIXED_COUNT - 1 -> VIEW_START
            items.isNotEmpty() -> VIEW_MEETING
            // With an empty list, the one placeholder row at position 1 is blank when a calendar
            // is connected and is the connect row when none is.
            hasCalendar -> VIEW_EMPTY
            else -> VIEW_CALENDAR_INFO
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders are cast with as?, so a holder of an unexpected class is left unbound instead of
        // throwing.
        when (getItemViewType(position)) {
            // The sync hint follows the calendar's reload, the progress bar a new meeting's start.
            VIEW_START -> {
                (holder as? MeetingStartViewHolder)?.bind(
                    activeMeeting = isActive,
                    hasError = hasSyncHint,
                    inProgress = progressing
                )
            }
            VIEW_MEETING -> {
                (holder as? ScheduledMeetingViewHolder)?.bind(
                    items.getOrNull(position - FIXED_COUNT)
                )
            }
            // hintVisible is passed as hideAvailable, which CalendarConnectViewHolder uses to
            // decide whether the connect button is shown.
            VIEW_CALENDAR_INFO -> {
                (holder as? CalendarConnectViewHolder)?.bind(
                    error = calendarError,
                    hideAvailable = hintVisible
                )
            }
            VIEW_EMPTY -> Unit // Intentionally blank
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_START -> {
                // The adapter's single CompositeListener is handed to every holder, so it has to
                // fit each holder's listener type.
                MeetingStartViewHolder(
                    binding = MeetingStartBinding.inflate(LayoutInflater.from(parent.context), parent),
                    listener = listener
                )
            }
            VIEW_MEETING -> {
                ScheduledMeetingViewHolder(
                    binding = ScheduledMeetingBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent
                    ),
                    listener = listener
                )
            }
            VIEW_CALENDAR_INFO -> {
                CalendarConnectViewHolder(
                    binding = CalendarConnectBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent
                    ),
                    listener = listener
                )
            }
            VIEW_EMPTY -> {
                BindingViewHolder(
                    ListItem.inflate(LayoutInflater.from(parent.context), parent)
                )
            }
            else -> {
                throw IllegalArgumentException("unknown view type $viewType")
            }
        }
    }

    private companion object {
        const val VIEW_START: Int = 0
        const val VIEW_MEETING: Int = 1
        const val VIEW_EMPTY: Int = 2
        const val VIEW_CALENDAR_INFO: Int = 3

        /**
         * Number of rows placed before the meeting rows; positions and item indices differ by this
         * offset.
         */
        const val FIXED_COUNT = 1
    }

}
