/*
 * Shows the chat recipients list with a search bar. Typed text goes to the view model as the
 * query, and each filtered list it emits replaces the adapter's contents. Tapping "Everyone" or an
 * attendee stores that choice through the view model and then navigates to the chat screen with a
 * boolean argument. The close button hides the panel through a view model scoped to the enclosing
 * pager fragment. Stopping the fragment hides the keyboard.
 */
package net.evvotec.anymeeting.meeting.ui.features.chatrecipients

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import chat.ChatRecipient
import app.databinding.MeetingChatRecipientsBinding as FragmentMeetingChatRecipientsBinding
import app.ui.helpers.hideKeyboard
import util.isTablet
import app.navigation.navigateFromFragmentSafely as navigateFromFragment
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import net.evvotec.anymeeting.meeting.ui.features.common.backdrop.BaseBackdropContentFragment
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingFragment
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingViewModel
import net.evvotec.logger.Analytics
import net.evvotec.anymeeting.meeting.ui.util.injectableFragmentViewModels

class MeetingChatRecipientsFragment : BaseBackdropContentFragment(), RecipientsAdapter.RecipientsListener {
    private val viewModel: MeetingChatRecipientsViewModel by injectableFragmentViewModels()
    /**
     * This view model is shared with the enclosing pager fragment, so panel visibility changes
     * reach it. requireParentFragment throws if no ancestor is a PagerMeetingFragment.
     */
    private val pagerViewModel: PagerMeetingViewModel by viewModels(
        ownerProducer = {
            // Walk up the fragment hierarchy until the enclosing pager fragment is found
            var fragment: Fragment = requireParentFragment()
            while (fragment !is PagerMeetingFragment) {
                fragment = fragment.requireParentFragment()
            }
            fragment
        }
    )
    override val binding: FragmentMeetingChatRecipientsBinding? by FragmentViewBindingProperty(
        FragmentMeetingChatRecipientsBinding::inflate
    )
    private val listAdapter = RecipientsAdapter(this)

    private fun initList() {
        binding?.recipientsList?.apply {
            // Item animations are turned off because every update rebuilds the whole list.
            itemAnimator = null
            adapter = listAdapter
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initList()
        binding?.searchToolbar?.apply {
            setTextChangedListener { viewModel.setSearchQuery(it) }
            setRecipientTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    Analytics.logEvent("Mobile App - Meeting Chat - Tap on the search bar in the Recipients List")
                }
                // Returning false leaves the event unconsumed, so the analytics logging does not
                // block normal handling of the tap.
                return@setRecipientTouchListener false
            }
            // The close button is shown only on tablets.
            setCloseBackdropVisible(this@MeetingChatRecipientsFragment.isTablet())
            setCloseListener {
                pagerViewModel.setPanelVisible(false)
            }
        }
        // Each list this emits replaces the adapter's data in full.
        viewModel.getFilteredRecipients()
            .observe(contentLifecycleOwner) { list -> listAdapter.setRecipients(list) }
    }

    override fun onStop() {
        super.onStop()
        // Hides the keyboard opened from the filter field so it does not stay up after the screen
        // stops.
        binding?.searchToolbar?.binding?.recipientFilter?.hideKeyboard()
    }

    override fun onAttendeeClick(recipient: ChatRecipient) {
        Analytics.logEvent("Mobile App - Meeting Chat - Tap on \"Username\" in the Recipients List")
        viewModel.selectRecipient(recipient)
        openChatWithKeyboard()
    }

    override fun onEveryoneClick() {
        Analytics.logEvent("Mobile App - Meeting Chat - Tap on \"Everyone\" in the Recipients List")
        // A null recipient stands for the Everyone choice.
        viewModel.selectRecipient(null)
        openChatWithKeyboard()
    }

    private fun openChatWithKeyboard() {
        val args = Bundle().apply {
            putBoolean("email", true)
        }
        navigateFromFragment(
            R.id.action_meetingChatRecipientsFragment_to_meetingChatFragment,
            args
        )
    }
}
