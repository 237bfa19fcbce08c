/*
 * Binds one incoming chat message to a RecyclerView row: avatar, sender name, text and time, with
 * the background and direction label chosen by whether the message has a respondId, which marks it
 * private. The group position decides which of the name, direction, private mark, avatar and time
 * are shown, so consecutive messages in a group share one header and one timestamp. When names are
 * shown and the sender supports private chat, the name becomes tappable. The companion handler
 * then turns the message into a ChatRecipient and passes it to the click listener.
 */
package chat.ui2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.databinding.AttendantChatMessageBinding
import app.ui.helpers.loadAvatar
import chat.viewmodel.AttendeeClickListener
import androidx.core.content.res.ResourcesCompat
import grouping.GroupPosition
import net.serverdata.newmeeting.R
import chat.ChatMessage as Attendee
import chat.ChatRecipient
import java.text.DateFormat
import java.util.Date

class AttendeeViewHolder(
    private val binding: AttendantChatMessageBinding,
    private val dateFormat: DateFormat,
    private val callback: AttendeeClickListener
) : RecyclerView.ViewHolder(binding.rootLayout) {

    fun bind(user: Attendee?, showNames: Boolean, groupPosition: GroupPosition) {
        // A null item returns early, so the recycled row keeps whatever an earlier bind put in its
        // views.
        if (user == null) {
            return
        }

        val isPrivate = user.respondId != null
        binding.apply {
            loadAvatar(
                this.attendeeAvatar,
                user.imageUrl,
                user.attendantName,
                user.attendantId.toString()
            )
            this.attendeeName.text = user.attendantName
            this.messageText.text = user.message
            // A missing time is formatted as epoch 0 rather than failing.
            this.messageTime.text = dateFormat.format(Date(user.time ?: 0L))
            if (isPrivate) {
                this.messageText.setBackgroundResource(R.drawable.chat_attendee_private_message_background)
                this.messageDirection.setText(R.string.meeting_chat_attendee_to_you)
            } else {
                this.messageText.setBackgroundResource(R.drawable.chat_attendee_message_background)
                this.messageDirection.setText(R.string.meeting_chat_attendee_to_all)
            }
            if (showNames && user.senderSupportsPrivateMeetingChat == true) {
                attendeeName.apply {
                    setOnClickListener { handleAttendeeClick(this@AttendeeViewHolder, user) }
                    isEnabled = true
                    typeface = ResourcesCompat.getFont(
                        binding.rootLayout.context,
                        R.font.notosans_medium
                    )
                }
            } else {
                attendeeName.apply {
                    // Views are recycled, so a listener set by an earlier bind stays attached;
                    // setting isEnabled to false keeps that listener from reacting here.
                    isEnabled = false
                    typeface = ResourcesCompat.getFont(
                        binding.rootLayout.context,
                        R.font.notosans_regular
                    )
                }
            }
            // Name, direction and avatar show on a group's first message, the time on its last.
            val showNamesAndAvatars = arrayOf(GroupPosition.TOP, GroupPosition.NONE).contains(groupPosition)
            this.messageDirection.visibility = if (showNamesAndAvatars) View.VISIBLE else View.GONE
            this.attendeeName.visibility = if (showNamesAndAvatars) View.VISIBLE else View.GONE
            this.privateChatMark.visibility =
                if (showNamesAndAvatars && isPrivate) View.VISIBLE else View.GONE
            // The avatar becomes INVISIBLE rather than GONE, so it still takes its space in the
            // layout, unlike the other header views, which collapse.
            this.attendeeAvatar.visibility = if (showNamesAndAvatars) View.VISIBLE else View.INVISIBLE
            this.messageTime.visibility = if (arrayOf(GroupPosition.BOTTOM, GroupPosition.NONE).contains(groupPosition)) View.VISIBLE else View.GONE
        }
    }

    companion object {
        /**
         * Builds the recipient from the message's sender. A null attendantId gives a null
         * recipient, and a null name becomes an empty string.
         */
        fun handleAttendeeClick(holder: AttendeeViewHolder, attendee: Attendee) {
            holder.callback.onAttendeeClick(
                attendee.attendantId?.let { userId ->
                    ChatRecipient(userId.toLong(), attendee.attendantName.orEmpty())
                }
            )
        }
    }
}
