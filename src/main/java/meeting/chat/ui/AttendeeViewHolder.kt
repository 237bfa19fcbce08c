/*
 * Binds one attendee to a chat recipient row: avatar, host crown, and a display name with phone
 * formatting and a current-user label. It also shows fallback initials when there is no avatar and
 * a progress spinner while the attendee is not connected. A tap turns the attendee into a
 * ChatRecipient and hands it to the RecipientsListener.
 */
package meeting.chat.ui

import android.telephony.PhoneNumberUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.attendee.list.AttendeeItem
import app.databinding.ChatRecipientBinding
import app.ui.helpers.loadAvatar
import chat.ChatRecipient
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.meeting.ui.features.chatrecipients.RecipientsAdapter.RecipientsListener
import java.util.Locale

class AttendeeViewHolder(
    private val binding: ChatRecipientBinding,
    private val listener: RecipientsListener
) : RecyclerView.ViewHolder(binding.rootLayout) {

    fun bindAttendee(attendee: AttendeeItem?) {
        // For a null item nothing is changed, so the views keep whatever was bound to them before.
        if (attendee == null) return

        loadAvatar(binding.attendeeAvatar, attendee.avatar)

        binding.attendeeHostCrown.visibility = if (attendee.isHost) View.VISIBLE else View.GONE
        binding.attendeeName.text = buildString {
            if (attendee.isPhoneUser) {
                // formatNumber returns null when it cannot format the name as a number for the
                // device's country, and then the raw display name is shown instead.
                append(
                    PhoneNumberUtils.formatNumber(
                        attendee.getDisplayName(binding.rootLayout.context),
                        Locale.getDefault().country
                    ) ?: attendee.getDisplayName(binding.rootLayout.context)
                )
            } else {
                append(attendee.getDisplayName(binding.rootLayout.context))
            }

            // Holds label string ids, at most the current-user label. When the list is non-empty,
            // it is appended after a space as one parenthesised, comma-joined group.
            val labels = buildList {
                if (attendee.isCurrentUser) add(R.string.attendee_you)
            }

            if (labels.isNotEmpty()) {
                append(" ")
                append(
                    labels.joinToString(prefix = "(", postfix = ")") { labelId ->
                        itemView.context.getString(labelId)
                    }
                )
            }
        }

        // Initials: first letters of the words of the display name, at most two
        val initialLetters = attendee.getDisplayName(binding.rootLayout.context).split(" ")
            .mapNotNull { it.firstOrNull() }
        // Splitting on single spaces can yield empty words, which firstOrNull skips: "Ann  Lee
        // Smith" gives A, L and S, joined to "ALS" and cut to "AL".
        binding.attendeeLetters.text = if (initialLetters.isNotEmpty()) {
            initialLetters.joinToString(separator = "").take(2)
        } else {
            ""
        }
        // Letters show only when avatar is null or empty, and the spinner shows only while
        // isConnected is false.
        binding.attendeeLetters.visibility = if (attendee.avatar.isNullOrEmpty()) View.VISIBLE else View.GONE
        binding.joinProgress.visibility = if (!attendee.isConnected) View.VISIBLE else View.GONE

        binding.rootLayout.setOnClickListener { handleAttendeeClick(attendee) }
    }

    internal fun handleAttendeeClick(attendee: AttendeeItem) {
        // Ids that do not parse as a Long are dropped, so tapping such a row does nothing.
        val attendeeId = attendee.id.toLongOrNull()
        if (attendeeId != null) {
            listener.onAttendeeClick(ChatRecipient(attendeeId, attendee.getDisplayName(binding.rootLayout.context)))
        }
    }
}
