/*
 * Binds one pending join request row with its avatar, name, email and accept and decline buttons.
 * A flag passed to bind turns the buttons and the row click on or off. The companion's three
 * static functions forward the request to the listener's onJoinRequestClick, onJoinDecline and
 * onJoinAccept.
 */
package app.attendee.holders

import androidx.recyclerview.widget.RecyclerView
import app.databinding.AttendeeJoinRequestItemBinding
import app.home.ui.ArgClickListener
import app.home.ui.ClickHandler
import app.home.ui.MultiArgClickListener
import app.model.attendee.AttendeeJoinRequest
import app.resources.RegexPatterns
import app.ui.helpers.loadAvatar
import net.evvotec.anymeeting.meeting.ui.features.attendeelist.AttendeeListAdapter

class JoinRequestViewHolder(
    private val binding: AttendeeJoinRequestItemBinding,
    private val listener: AttendeeListAdapter.AttendeeActionListener
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(
        request: AttendeeJoinRequest?,
        enableInteractions: Boolean
    ) {
        if (request == null) return
        // Only an email that matches the pattern gets the name and id passed to the avatar loader;
        // otherwise neither is passed.
        val isEmail = RegexPatterns.emailPattern.matcher(request.email).matches()
        if (isEmail) {
            loadAvatar(
                binding.avatar,
                request.avatar,
                request.name?.resolve(binding.root.context),
                request.id
            )
        } else {
            loadAvatar(binding.avatar, request.avatar, null, null)
        }

        // A request without a name leaves the name text empty.
        binding.name.text = request.name?.resolve(binding.root.context)
        binding.email.text = request.email

        binding.accept.isEnabled = enableInteractions
        binding.decline.isEnabled = enableInteractions

        // Listeners are set only when interactions are on; an earlier bind can leave old
        // listeners, which the disabled buttons block and the root clears below.
        if (enableInteractions) {
            binding.accept.apply {
                setOnClickListener(ArgClickListener(this@JoinRequestViewHolder, request, 1))
            }
            binding.decline.apply {
                setOnClickListener(ClickHandler(this@JoinRequestViewHolder, request, 3))
            }
            binding.root.apply {
                setOnClickListener(MultiArgClickListener(this@JoinRequestViewHolder, request, 2))

            }
        } else {
            // setOnClickListener makes a view clickable even when given null, so the clickable
            // flag must be cleared after that call, not before it.
            binding.root.setOnClickListener(null)
            binding.root.isClickable = false
        }
    }

    companion object {

        @JvmStatic
        fun handleJoinRequest(
            holder: JoinRequestViewHolder,
            request: AttendeeJoinRequest
        ) {
            holder.listener.onJoinRequestClick(request)
        }

        @JvmStatic
        fun handleJoinDecline(
            holder: JoinRequestViewHolder,
            request: AttendeeJoinRequest
        ) {
            holder.listener.onJoinDecline(request)
        }

        @JvmStatic
        fun handleJoinAccept(
            holder: JoinRequestViewHolder,
            request: AttendeeJoinRequest
        ) {
            holder.listener.onJoinAccept(request)
        }
    }
}
