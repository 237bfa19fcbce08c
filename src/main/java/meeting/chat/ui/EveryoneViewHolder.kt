/*
 * Binds the fixed "send to everyone" row in the shared recipient layout. It shows a group icon and
 * label, with no crown or initials, and a tap calls onEveryoneClick without any recipient.
 */
package meeting.chat.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ChatRecipientBinding
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.meeting.ui.features.chatrecipients.RecipientsAdapter.RecipientsListener

class EveryoneViewHolder(
    private val binding: ChatRecipientBinding,
    private val listener: RecipientsListener
) : RecyclerView.ViewHolder(binding.rootLayout) {

    fun bindEveryone() {
        with(binding) {
            attendeeAvatar.setImageResource(R.drawable.ic_group_avatar)
            attendeeName.setText(R.string.meeting_chat_send_to_everyone)
            // Hidden explicitly because a recycled row may still show an attendee's crown or
            // letters.
            attendeeHostCrown.visibility = View.GONE
            attendeeLetters.visibility = View.GONE
            rootLayout.setOnClickListener { listener.onEveryoneClick() }
        }
    }
}
