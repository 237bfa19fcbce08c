/*
 * Binds one message sent by the local user to a RecyclerView row: text, time, and a recipient
 * label. The label shows the addressee's name for a private message (respondId set) or a
 * send-to-everyone string otherwise. The group position hides the direction, recipient and private
 * mark below a group's first message, and hides the time above its last. With names visible,
 * tapping the recipient label passes the addressee, built by the companion handler, to the click
 * listener.
 */
package chat.ui2

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ChatRecipientBinding
import chat.viewmodel.AttendeeClickListener
import androidx.core.content.res.ResourcesCompat
import grouping.GroupPosition
import net.serverdata.newmeeting.R
import chat.ChatMessage
import chat.ChatRecipient
import java.text.DateFormat
import java.util.Date

class UserMessageViewHolder(
    private val binding: ChatRecipientBinding,
    private val dateFormat: DateFormat,
    private val callback: AttendeeClickListener,
) :
    RecyclerView.ViewHolder(binding.rootLayout) {

    fun bind(attendee: ChatMessage?, namesAreVisible: Boolean, groupPosition: GroupPosition) {
        // A null item returns early, so the recycled row keeps its earlier content.
        if (attendee == null) {
            return
        }
        val isPrivate = (attendee.respondId != null)
        binding.apply {
            (attendeeLetters as TextView).text = attendee.message
            (messageTime as TextView).text = dateFormat.format(Date(attendee.time ?: 0L))
            if (isPrivate) {
                (attendeeLetters as TextView).setBackgroundResource(R.drawable.chat_user_private_message_background)
                (attendeeName as TextView).text = attendee.respondantName
            } else {
                (attendeeLetters as TextView).setBackgroundResource(R.drawable.chat_user_message_background)
                (attendeeName as TextView).setText(R.string.meeting_chat_send_to_everyone)
            }
            // Clickability depends only on namesAreVisible and not on any sender capability check.
            // The disabled branch leaves any listener from an earlier bind attached but inert.
            if (namesAreVisible) {
                (attendeeName as TextView).apply {
                    setOnClickListener { handleUserClick(this@UserMessageViewHolder, attendee) }
                    isEnabled = true
                    typeface = ResourcesCompat.getFont(binding.rootLayout.context, R.font.notosans_medium)
                }
            } else {
                (attendeeName as TextView).apply {
                    isEnabled = false
                    typeface = ResourcesCompat.getFont(binding.rootLayout.context, R.font.notosans_regular)
                }
            }
            // Recipient and direction show on a group's first message, the time on its last.
            val areVisible = arrayOf(GroupPosition.TOP, GroupPosition.NONE).contains(groupPosition)
            (messageDirection as TextView).visibility = if (areVisible) View.VISIBLE else View.GONE
            (attendeeName as TextView).visibility = if (areVisible) View.VISIBLE else View.GONE
            (privateChatMark as TextView).visibility = if (areVisible && isPrivate) View.VISIBLE else View.GONE
            (messageTime as TextView).visibility =
                if (arrayOf(GroupPosition.BOTTOM, GroupPosition.NONE).contains(groupPosition)) View.VISIBLE else View.GONE

        }
    }

    companion object {
        /**
         * Targets the message's recipient, not its sender. A null respondId, meaning a message to
         * everyone, gives a null recipient, and a null name becomes an empty string.
         */
        fun handleUserClick(viewHolder: UserMessageViewHolder, attendee: ChatMessage) {
            viewHolder.callback.onAttendeeClick(
                    attendee.respondId?.let {
                        ChatRecipient(it.toLong(), attendee.respondantName?: "")
                    }
            )
        }
    }
}
