/*
 * Shows one invited person's avatar, name and localized response status from an InvitedAttendee;
 * the row has no click handling.
 */
package app.attendee.holders

import androidx.recyclerview.widget.RecyclerView
import app.databinding.InvitedAttendeeItemBinding
import app.model.attendee.InvitedAttendee
import app.model.attendee.InvitedAttendee.Status
import app.ui.helpers.loadAvatar
import net.serverdata.newmeeting.R

class InvitedAttendeeViewHolder(
    private val binding: InvitedAttendeeItemBinding,
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(invitedAttendee: InvitedAttendee?) {
        // A null item leaves the recycled row as it was last bound.
        if (invitedAttendee == null) return
        loadAvatar(
            binding.avatar,
            invitedAttendee.imageURL,
            invitedAttendee.name,
            invitedAttendee.trackingId.toString()
        )

        binding.name.text = invitedAttendee.name
        // The when is an expression over every Status value, so adding a Status fails to compile
        // until it gets a string here.
        binding.responseStatus.setText(invitedAttendee.responseStatus.run {
            when (this) {
                Status.Invited -> R.string.invited_attendee_status_invited
                Status.Accepted -> R.string.invited_attendee_status_accepted
                Status.Declined -> R.string.invited_attendee_status_declined
                Status.Tentative -> R.string.invited_attendee_status_tentative
            }
        })
    }
}
