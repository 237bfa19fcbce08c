/*
 * Binds the chat panel's views to MeetingChatViewModel. onViewCreated hooks up the adapter and the
 * entry buttons, then observes each view-model stream through contentLifecycleOwner. Most streams
 * go through observer classes built from the fragment and a kind number. Sending trims the entry
 * text, launches the send in the view model's scope and clears the field at once. Loaded messages
 * go to the adapter. When there is at least one, the last is handed to lastReadMessageCoroutine
 * and a scroll to position 0 is requested. The companion handlers take the fragment explicitly and
 * reach its nullable binding, so an update that arrives while there is no view is dropped.
 */
package net.evvotec.anymeeting.meeting.ui.features.chat

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.viewModelScope
import app.databinding.ChatEntryFieldBinding
import app.flow.ToastUtils
import app.databinding.MeetingChatBinding
import app.home.ui.MultiArgClickListener
import app.livedata3.observeEvents
import app.navigation.navigateFromFragmentSafely
import app.text2.ResourceText2
import chat.ChatMessage
import chat.ChatNotice
import chat.ChatRecipient
import chat.ui.ChatAdapter
import chat.viewmodel.AttendeeClickListener
import kotlinx.coroutines.launch
import net.evvotec.anymeeting.calendar.ui.fragment.CalendarClickListener
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import net.evvotec.anymeeting.meeting.ui.features.common.backdrop.BaseBackdropContentFragment
import net.evvotec.anymeeting.meeting.ui.util.injectableFragmentViewModels as viewModel
import net.serverdata.newmeeting.R

/**
 * The chat panel: the meeting's messages and this user's undelivered ones (ChatAdapter), and the
 * entry: the send button (MultiArgClickListener kind 3) sends the typed text to everyone, or to the
 * recipient chosen in the recipients list or by a tap on a message's name; the recipient row
 * (CalendarClickListener kind 3) opens that list.
 */
class MeetingChatFragment : BaseBackdropContentFragment(), AttendeeClickListener {

    /**
     * Typed as nullable, and every use goes through ?., so an update that arrives without a view
     * does nothing.
     */
    override val binding: MeetingChatBinding? by FragmentViewBindingProperty(MeetingChatBinding::inflate)

    override val analyticScreenName: String = "chat"

    private val viewModel by viewModel<MeetingChatViewModel>()

    /**
     * One adapter lasts for the fragment instance. onViewCreated attaches it to each new list
     * view, so its items outlive a recreated view.
     */
    private val chatAdapter = ChatAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment is the adapter's AttendeeClickListener, so name taps come back to
        // onAttendeeClick.
        chatAdapter.setListener(this)
        binding?.messagesList?.adapter = chatAdapter
        binding?.editorLayout?.let { editor ->
            editor.sendButton.setOnClickListener(MultiArgClickListener(this, editor, 3))
            editor.selectNewRecipientArea.setOnClickListener(CalendarClickListener(this, 3))
        }
        // Every observer below is tied to contentLifecycleOwner, so LiveData drops them when that
        // owner is destroyed.
        val owner = contentLifecycleOwner
        // Messages go to the companion handler, with the fragment and view model passed in
        // explicitly.
        viewModel.messages.observe(owner) { onMessagesLoaded(this, viewModel, it) }
        viewModel.participants.observe(owner, MeetingChatListObserver(this, 0))
        viewModel.typingAllowed.observe(owner, MeetingChatListObserver(this, 1))
        // No recipient means everyone: the private board is shown only for a chosen recipient.
        // Observing the choice also keeps it in the view model for the send.
        viewModel.selectedMessageText.observe(owner, MeetingChatListObserver(this, 2))
        viewModel.hasSelectedMessage.observe(owner, MeetingChatToggleObserver(this, 1))
        viewModel.chatEnabled.observe(owner, MeetingChatStateObserver(this, 0))
        viewModel.messageListFirst.observe(owner, MeetingChatStateObserver(this, 1))
        viewModel.messageHistory.observe(owner, MeetingChatStateObserver(this, 2))
        viewModel.messageListSecond.observe(owner, MeetingChatToggleObserver(this, 0))
        // Scroll requests, such as the position 0 asked for in onMessagesLoaded, move the list
        // here.
        viewModel.scrollTarget.observeEvents(owner) { binding?.messagesList?.scrollToPosition(it) }
        // The host turning the chat off (the entry is hidden above) is said in a toast.
        viewModel.chatBadge.observeEvents(owner) { message -> context?.let { ToastUtils.showToast(it, message) } }
    }

    /**
     * A tap on a name in the adapter comes straight here with the tapped recipient, which may be
     * null.
     */
    override fun onAttendeeClick(recipient: ChatRecipient?) = viewModel.markAsRead(recipient)

    fun onSendClick(entry: ChatEntryFieldBinding, view: View) {
        // trim removes leading and trailing whitespace, so "  hi " is sent as "hi" and "   "
        // becomes "" and returns below.
        val message = entry.chatEntryFieldEditText.text.toString().trim()
        // An empty or blank message is not sent, and the field keeps what was typed.
        if (message.isEmpty()) return
        // Read once, so the coroutine captures the view model itself rather than the fragment.
        val viewModel = viewModel
        // The send runs in the view model's scope, so it continues after the panel closes. The
        // field below is cleared without waiting for the send.
        viewModel.viewModelScope.launch { sendMessage(viewModel, message) }
        entry.chatEntryFieldEditText.text = null
    }

    fun onRecipientsListClick(view: View) {
        navigateFromFragmentSafely(R.id.action_meetingChatFragment_to_meetingChatRecipientsFragment)
    }

    companion object {
        /** The meeting's messages; the newest is marked read, as the panel shows it, and shown. */
        @JvmStatic
        fun onMessagesLoaded(fragment: MeetingChatFragment, viewModel: MeetingChatViewModel, messages: List<ChatMessage>) {
            // The adapter gets the whole list each time, not a change.
            fragment.chatAdapter.setMessages(messages)
            // An empty list only sets the adapter; there is no coroutine and no scroll.
            messages.lastOrNull()?.let { last ->
                viewModel.viewModelScope.launch { lastReadMessageCoroutine(viewModel, last) }
                viewModel.scrollTo(0)
            }
        }

        /** This user's messages that were not delivered. */
        @JvmStatic
        fun onMessagesChanged(fragment: MeetingChatFragment, notices: List<ChatNotice>) =
            fragment.chatAdapter.setExtraItems(notices)

        /** Private messages allowed: a message's name can be tapped to answer its sender alone. */
        @JvmStatic
        fun onAutoScrollChanged(fragment: MeetingChatFragment, privateAllowed: Boolean) =
            fragment.chatAdapter.setClickEnabled(privateAllowed)

        @JvmStatic
        fun onRecipientLabelChanged(fragment: MeetingChatFragment, name: String?) {
            // A null name leaves the label empty.
            fragment.binding?.editorLayout?.recipientNameLabel?.text = name
        }

        /** The private board, shown only while a recipient is chosen. */
        @JvmStatic
        fun onSecondaryViewChanged(fragment: MeetingChatFragment, chosen: Boolean) {
            fragment.binding?.editorLayout?.privateRecipientBoard?.isVisible = chosen
        }

        /** The entry, shown only while the meeting's settings let this attendee chat. */
        @JvmStatic
        fun onFooterVisibilityChanged(fragment: MeetingChatFragment, chatEnabled: Boolean) {
            fragment.binding?.editorLayout?.root?.isVisible = chatEnabled
        }

        @JvmStatic
        fun onLoadingChanged(fragment: MeetingChatFragment, loading: Boolean) {
            fragment.binding?.progress?.isVisible = loading
        }

        /** The empty views, shown while there is nothing to list. */
        @JvmStatic
        fun onChatHiddenChanged(fragment: MeetingChatFragment, empty: Boolean) {
            fragment.binding?.emptyViewsGroup?.isVisible = empty
        }

        @JvmStatic
        fun onSubtitleChanged(fragment: MeetingChatFragment, subtitle: ResourceText2) =
            fragment.setSubtitle(subtitle.resolve(fragment.context))
    }
}
