/*
 * Routes one view click to a handler chosen by the integer type, passing an extra argument cast to
 * what that branch expects, such as a view binding, chat message or string. Types 0 to 8 each have
 * a branch, and any other type is treated as the settings phone dial. Pairing a type with the
 * wrong target or extra throws ClassCastException at click time.
 */
package app.home.ui

import android.view.View
import app.attendee.holders.JoinRequestViewHolder
import app.databinding.ChatEntryFieldBinding
import app.databinding.E2eeEnableHostDialogBinding
import app.databinding.EndToEndAttendeeFragmentBinding
import app.databinding.MeetingSettingsBinding
import app.e2ee.host.EnableEndToEndHostDialog
import app.meeting.media.MediaButtonAdapter
import chat.ChatMessage
import app.model.attendee.AttendeeJoinRequest
import app.ui.shortcuts.ShortcutViewHolder
import option.MediaOption
import app.flow.showToast
import app.navigation.ClipboardUtils
import app.navigation.ClipboardUtils.copyToClipboard
import net.evvotec.logger.Analytics
import net.serverdata.newmeeting.R
import chat.ui2.UserMessageViewHolder
import meetingdata.ScheduledMeetingData
import net.evvotec.anymeeting.meeting.ui.features.chat.MeetingChatFragment
import net.evvotec.anymeeting.meeting.ui.features.e2e.attendee.EndToEndAttendeeFragment
import net.evvotec.anymeeting.meeting.ui.features.settings.MeetingSettingsFragment
import net.evvotec.anymeeting.ui.features.settings.SettingsFragment

/** Click listener that forwards the click and [extra] to the handler selected by [type]. */
class MultiArgClickListener(
    val target: Any,
    val extra: Any,
    val type: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> ScheduledMeetingViewHolder.onMeetingClick(target as ScheduledMeetingViewHolder, extra as ScheduledMeetingData)
            // The extra is the shortcut's string, handed to the holder unchanged.
            1 -> (target as ShortcutViewHolder).onShortcutClicked(extra as String)
            2 -> JoinRequestViewHolder.handleJoinRequest(target as JoinRequestViewHolder, extra as AttendeeJoinRequest)
            // Types 3 and 6 pass the clicked view as well, together with the binding taken from
            // extra.
            3 -> (target as MeetingChatFragment).onSendClick(extra as ChatEntryFieldBinding, v)
            4 -> UserMessageViewHolder.handleUserClick(target as UserMessageViewHolder, extra as ChatMessage)
            5 -> (target as MediaButtonAdapter.ButtonClickListener).let { listener ->
                val option = extra as MediaOption
                listener.onMediaOptionClick(option, v)
            }
            6 -> (target as EndToEndAttendeeFragment).submitKeyInput(extra as EndToEndAttendeeFragmentBinding, v)
            7 -> (target as EnableEndToEndHostDialog).submitKey(extra as E2eeEnableHostDialogBinding)
            // Type 8 copies the meeting URL shown in the settings, as the fragment's own row does.
            8 -> (target as MeetingSettingsFragment).context?.let {
                // The clipboard label comes from a string resource, and the copied text is the URL
                // field of the settings binding, read at click time.
                copyToClipboard(it, it.getString(R.string.profile_meeting_info), (extra as MeetingSettingsBinding).infoMeetingUrl.text.toString())
                showToast(it, it.getString(R.string.profile_toast_copied))
            }
            // The last type dials the profile's phone number (extra), as the settings phone row does.
            else -> {
                (target as SettingsFragment).context?.let { ClipboardUtils.dialNumber(it, extra as String) }
                // The event is logged outside the let, so it is recorded even when no context is
                // available and nothing is dialed.
                Analytics.logEvent("Mobile App - Settings - Tap Join by Phone")
            }
        }
    }
}
