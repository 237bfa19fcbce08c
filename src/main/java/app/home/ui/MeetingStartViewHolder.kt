/*
 * Binds the header row with the start and join buttons. The click listeners are attached once when
 * the holder is created, and bind only updates text and visibility from the adapter's flags.
 */
package app.home.ui

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.bindings.schedule.ListItemCalendarHeaderHolderBinding as MeetingStartBinding
import net.serverdata.newmeeting.R

class MeetingStartViewHolder(
    private val binding: MeetingStartBinding,
    listener: MeetingStartListener
) : RecyclerView.ViewHolder(binding.root) {

    init {
        binding.startBtnLayout.setOnClickListener {
            listener.onStartMeeting()
        }
        binding.joinMeeting.setOnClickListener {
            listener.onJoinMeeting()
        }
    }

    fun bind(activeMeeting: Boolean, hasError: Boolean, inProgress: Boolean) {
        binding.apply {
            if (activeMeeting) {
                startBtn.setText(R.string.profile_enter_active)
            } else {
                startBtn.setText(R.string.profile_meeting_start)
            }
            // The progress bar and the enter icon are never shown together: exactly one of them is
            // visible.
            progressBar.isVisible = inProgress
            enterIcon.isVisible = !inProgress

            hintExternalSync.isVisible = hasError
        }
    }

    interface MeetingStartListener {
        fun onStartMeeting()
        fun onJoinMeeting()
    }
}
