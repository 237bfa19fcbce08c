/*
 * Binds the calendar placeholder row. bind picks an error or empty image and title, and shows a
 * connect button only when there is no error and the hint flag is set. A tap on that button and a
 * call to onConnectClick both reach the same ConnectCalendarListener.
 */
package app.home.ui

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.bindings.schedule.ListItemCalendarEmptyBinding as CalendarConnectBinding
import net.serverdata.newmeeting.R

class CalendarConnectViewHolder(
    private val binding: CalendarConnectBinding,
    private val listener: ConnectCalendarListener
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(error: Boolean, hideAvailable: Boolean) {
        binding.apply {
            if (error) {
                image.setImageResource(R.drawable.ic_calendar_error)
                text.setText(R.string.home_calendar_error_title)
            } else {
                image.setImageResource(R.drawable.ic_calendar_empty)
                text.setText(R.string.home_calendar_empty_title)
            }
            // Example: error=false with hideAvailable=true shows the button, and any error hides
            // it whatever the hint flag is.
            connectCalendar.isVisible = !error && hideAvailable
            connectCalendar.setOnClickListener {
                listener.onConnectCalendar()
            }
        }
    }

    companion object {
        /** A tap on the connect button, dispatched through CalendarClickListener (kind 1). */
        @JvmStatic
        fun onConnectClick(holder: CalendarConnectViewHolder) {
            holder.listener.onConnectCalendar()
        }
    }

    interface ConnectCalendarListener {
        fun onConnectCalendar()
    }
}
