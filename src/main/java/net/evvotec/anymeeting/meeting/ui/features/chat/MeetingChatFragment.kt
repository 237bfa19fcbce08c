package net.evvotec.anymeeting.meeting.ui.features.chat

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.databinding.ChatEntryFieldBinding
import app.databinding.MeetingChatBinding
import app.home.ui.MultiArgClickListener
import app.meeting.di.MeetingDependencyHolder
import app.navigation.navigateFromFragmentSafely
import chat.ChatRecipient
import kotlinx.coroutines.launch
import meeting.chat.data.PinControllerProvider
import net.evvotec.anymeeting.calendar.ui.fragment.CalendarClickListener
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import net.evvotec.anymeeting.meeting.ui.features.common.backdrop.BaseBackdropContentFragment
import net.serverdata.newmeeting.R

/**
 * The chat panel's entry: the send button (MultiArgClickListener kind 3) sends the typed text to
 * everyone, or to the recipient chosen in the recipients list, through the meeting's chat
 * repository; the recipient row (CalendarClickListener kind 3) opens that list.
 */
class MeetingChatFragment : BaseBackdropContentFragment() {

    override val binding: MeetingChatBinding? by FragmentViewBindingProperty(MeetingChatBinding::inflate)

    override val analyticScreenName: String = "chat"

    private val chatRepository: PinControllerProvider?
        get() = MeetingDependencyHolder.getInstance()?.chatRepository()

    /** The recipient chosen in the recipients list, as the panel shows it; null is everyone. */
    private var recipient: ChatRecipient? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.editorLayout?.let { editor ->
            editor.sendButton.setOnClickListener(MultiArgClickListener(this, editor, 3))
            editor.selectNewRecipientArea.setOnClickListener(CalendarClickListener(this, 3))
        }
        // No recipient means everyone: the private board is shown only for a chosen recipient.
        // Each read of selectedMessage is a new live data, so the one observed here keeps the choice.
        chatRepository?.selectedMessage?.observe(contentLifecycleOwner) { recipient ->
            this.recipient = recipient
            binding?.editorLayout?.apply {
                privateRecipientBoard.isVisible = recipient != null
                recipientNameLabel.text = recipient?.name
            }
        }
    }

    fun onSendClick(entry: ChatEntryFieldBinding, view: View) {
        val message = entry.chatEntryFieldEditText.text.toString().trim()
        // An empty or blank message is not sent, and the field keeps what was typed.
        if (message.isEmpty()) return
        val repository = chatRepository ?: return
        val recipient = recipient
        lifecycleScope.launch { repository.sendMessage(message, recipient) }
        entry.chatEntryFieldEditText.text = null
    }

    fun onRecipientsListClick(view: View) {
        navigateFromFragmentSafely(R.id.action_meetingChatFragment_to_meetingChatRecipientsFragment)
    }
}
