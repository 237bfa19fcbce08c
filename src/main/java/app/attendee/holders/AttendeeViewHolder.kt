/*
 * Fills one attendee row of the attendee list from an AttendeeItem: bind sets the avatar, a name
 * with an optional suffix, the status indicators, the microphone button and two click listeners.
 * Each click listener is built with this holder and the item, and the companion's static functions
 * pass the item on to the adapter's AttendeeActionListener. The holder keeps no state beyond its
 * binding and listener, so every bind must set each view again.
 */
package app.attendee.holders

import android.telephony.PhoneNumberUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.attendee.list.AttendeeItem
import app.databinding.AttendeeItemBinding
import app.home.ui.ArgClickListener
import app.home.ui.ClickHandler
import app.ui.helpers.loadAvatar
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.meeting.ui.features.attendeelist.AttendeeListAdapter
import java.util.Locale

class AttendeeViewHolder(
    private val binding: AttendeeItemBinding,
    private val listener: AttendeeListAdapter.AttendeeActionListener
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(
        attendee: AttendeeItem?,
        canBeActive: Boolean
    ) {
        // A null item returns before any view is touched, so a recycled row keeps whatever the
        // previous bind showed.
        if (attendee == null) return
        if (attendee.isPhoneUser) {
            // Phone callers pass no name or id to the avatar loader; every other attendee passes
            // both.
            loadAvatar(binding.attendeeAvatar, attendee.avatar, null, null)
        } else {
            loadAvatar(
                binding.attendeeAvatar,
                attendee.avatar,
                attendee.name,
                attendee.id
            )
        }

        binding.hostCrown.visibility = if (attendee.isHost) View.VISIBLE else View.GONE
        binding.mobileAppIcon.visibility = if (attendee.isMobileAppUser) View.VISIBLE else View.GONE

        val name = StringBuilder()
        if (attendee.isPhoneUser) {
            // formatNumber returns null when it cannot format the text for the default locale's
            // country, and the raw display name is used instead.
            val formattedName = PhoneNumberUtils.formatNumber(
                attendee.getDisplayName(binding.root.context),
                Locale.getDefault().country
            )
            if (formattedName != null) {
                name.append(formattedName)
            } else {
                name.append(attendee.getDisplayName(binding.root.context))
            }
        } else {
            name.append(attendee.getDisplayName(binding.root.context))
        }
        // Resource ids of suffix labels. With none, the name stays bare. Otherwise they are joined
        // with ", " inside one pair of parentheses, so "Ann" for the current user becomes "Ann ("
        // plus the attendee_you text plus ")".
        val flags = arrayListOf<Int>()
        if (attendee.isCurrentUser) {
            flags.add(R.string.attendee_you)
        }
        if (flags.isNotEmpty()) {
            name.append(" ").append(flags.joinToString(prefix = "(", postfix = ")") {
                itemView.context.getString(it)
            })
        }
        binding.attendeeName.text = name.toString()

        // The join spinner shows for any attendee not yet connected, and the microphone below is
        // hidden in that same case.
        binding.joinProgress.visibility = if (attendee.isConnected) View.GONE else View.VISIBLE
        binding.screenShareIndicator.visibility =
            if (attendee.isSharingScreen) View.VISIBLE else View.GONE
        binding.cameraIndicator.visibility = if (attendee.isVideoMuted) View.GONE else View.VISIBLE
        // A null handRaised counts as not raised.
        binding.raisedHandButton.visibility =
            if (attendee.handRaised ?: false) View.VISIBLE else View.GONE

        binding.microphoneButton.visibility = if (attendee.isConnected) View.VISIBLE else View.GONE
        binding.microphoneButton.setImageResource(
            if (attendee.isPhoneUser) R.drawable.am_mic_phone_caller_btn else R.drawable.am_mic_btn
        )
        // The microphone can be tapped when the row may be active or when it is the user's own
        // row. Selected means unmuted, and activated means unmuted and talking at once.
        binding.microphoneButton.isEnabled = canBeActive || attendee.isCurrentUser
        binding.microphoneButton.isSelected = !attendee.isAudioMuted
        binding.microphoneButton.isActivated = attendee.isTalking && !attendee.isAudioMuted
        binding.microphoneButton.setOnClickListener(
            ArgClickListener(this@AttendeeViewHolder, attendee, 2)
        )

        // A disabled row still gets its listener, but Android does not deliver clicks to a
        // disabled view.
        binding.root.isEnabled = canBeActive
        binding.root.setOnClickListener(ClickHandler(this@AttendeeViewHolder, attendee, 4))
    }

    /**
     * The holder is passed in explicitly, and JvmStatic makes these plain static methods from
     * Java; each one only forwards the item to the listener.
     */
    companion object {
        @JvmStatic
        fun handleMicMuteClick(holder: AttendeeViewHolder, attendee: AttendeeItem) {
            holder.listener.onMicMuteClick(attendee)
        }

        @JvmStatic
        fun handleAttendeeClick(holder: AttendeeViewHolder, attendee: AttendeeItem) {
            holder.listener.onAttendeeClick(attendee)
        }
    }
}
