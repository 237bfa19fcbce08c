/*
 * Shows the meeting's attendee list inside a backdrop panel, feeding live data from
 * AttendeeViewModel into AttendeeListAdapter and taking row taps back through
 * AttendeeActionListener callbacks. Tapping an attendee opens a bottom sheet whose mute, remove
 * and hand items are shown or hidden from the item's state and the view model's checks. Removal
 * goes through a confirmation AlertDialogFragment that carries the attendee id in a Bundle and
 * returns through onDialogPositiveButton, keyed by the dialog id string. Accept, decline and kick
 * actions run in the view model's viewModelScope, while hand, mute-all, share and panel-close
 * actions go to the PagerMeetingViewModel of an ancestor fragment.
 */
package net.evvotec.anymeeting.meeting.ui.features.attendeelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.annotation.IdRes
import androidx.core.view.isVisible
import androidx.lifecycle.viewModelScope
import app.attendee.list.AttendeeItem
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.ui.helpers.showDialogFragment
import app.model.attendee.AttendeeJoinRequest
import app.common.extensions.isInMultiWindow
import kotlinx.coroutines.launch
import app.livedata3.isTrue
import app.livedata3.observeEvents
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.dialog.AlertDialogFragment
import net.evvotec.anymeeting.common.ui.dialog.EditTextDialogFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import net.evvotec.anymeeting.common.ui.livedata.EmptyObserver
import app.databinding.AttendeeMenuBinding
import app.databinding.AttendeeListFragmentBinding as FragmentAttendeeListBinding
import net.evvotec.anymeeting.meeting.ui.features.common.backdrop.BaseBackdropContentFragment
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingFragment
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingViewModel
import net.evvotec.logger.Analytics
import app.text2.ResourceText as ResourceIdText
import net.evvotec.anymeeting.meeting.ui.util.injectableFragmentViewModels as viewModel

/**
 * The fragment is its own AttendeeActionListener, so the adapter built below with this reference
 * calls the on...Click and onJoin... methods further down.
 */
class AttendeeFragment : BaseBackdropContentFragment(), AttendeeListAdapter.AttendeeActionListener {

    override val binding by FragmentViewBindingProperty(FragmentAttendeeListBinding::inflate)

    private val attendeeViewModel by viewModel<AttendeeViewModel>()

    private val pagerViewModel by viewModel<PagerMeetingViewModel> {
        // The pager view model is owned by the closest PagerMeetingFragment ancestor
        var fragment = requireParentFragment()
        // Climbs the parent chain one level at a time; requireParentFragment throws if the chain
        // ends first, so this fragment only works when nested somewhere under a
        // PagerMeetingFragment.
        while (fragment !is PagerMeetingFragment) {
            fragment = fragment.requireParentFragment()
        }
        fragment
    }

    /**
     * Created once per fragment instance and kept across view recreation; onViewCreated attaches
     * it to the RecyclerView and onDestroyView detaches it.
     */
    private val listAdapter = AttendeeListAdapter(this)
    override val analyticScreenName = "attendees"

    override fun initToolbar() {
        setToolbarTitleVisibility(true)
        setTitle(R.string.screen_meeting_attendees)
        // The close icon is kept visible only when isInMultiWindow holds. Otherwise the toolbar icon is
        // removed.
        if (isInMultiWindow()) {
            setAlwaysShowToolbarIcon(true)
            setToolbarIcon(R.drawable.ic_backdrop_close)
        } else {
            setToolbarIcon(null)
        }
    }

    /**
     * Inflates a fresh menu binding on each call, not attached to any parent, so every sheet gets
     * its own views and click listeners.
     */
    @Suppress("SameParameterValue")
    private fun getBottomSheetViewBinding(name: String?, trusted: Boolean, showMute: Boolean, showRemove: Boolean, showHand: Boolean, handEnabled: Boolean): AttendeeMenuBinding {
        return AttendeeMenuBinding.inflate(LayoutInflater.from(context)).apply {
            attendeeName.text = name
            trustedStatus.text = getTrustedStatus(trusted)
            muteItem.isVisible = showMute
            removeItem.isVisible = showRemove
            // The hand item needs both flags: with showHand true but the meeting not connected, it
            // stays hidden.
            handItem.isVisible = pagerViewModel.isMeetingConnected.isTrue() && showHand
            // handEnabled picks the label, so a raised hand (true) shows the lower-hand text and
            // false shows the raise-hand text.
            handItem.text = getHandButtonText(handEnabled)
        }
    }

    private fun getHandButtonText(isHandRaised: Boolean): String {
        return if (isHandRaised) getString(R.string.button_lower_hand) else getString(R.string.button_raise_hand)
    }

    private fun getTrustedStatus(isTrusted: Boolean): String {
        return if (isTrusted) getString(R.string.attendee_trusted_status) else getString(R.string.attendee_untrusted_status)
    }

    /**
     * For a pending join request every action flag is false, so the sheet shows only the name and
     * trusted status and has no click listeners. A null name becomes an empty string and a null
     * isTrusted counts as untrusted.
     */
    private fun showBottomSheetDialog(attendee: AttendeeJoinRequest) {
        val name = attendee.name?.resolve(context).orEmpty()
        val trusted = attendee.isTrusted ?: false
        val binding = getBottomSheetViewBinding(name, trusted, false, false, false, false)

        // With no context the dialog stays null and the safe calls below make the whole method do
        // nothing.
        val dialog = context?.let { BottomSheetDialog(it) }
        dialog?.setContentView(binding.root)
        dialog?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        dialog?.show()
    }

    private fun showBottomSheetDialog(attendee: AttendeeItem) {
        val name = attendee.getDisplayName(context)
        val trusted = attendee.isTrusted ?: false
        // Mute is offered only for a connected attendee whose audio is still on; an already muted
        // or disconnected one gets no mute item.
        val showMute = !attendee.isAudioMuted && attendee.isConnected
        val showRemove = attendeeViewModel.canMuteItem(attendee)
        // The hand item shows when canAcceptItem allows it, or for the current user whose hand is
        // not raised (null counts as not raised). Example: the current user with a raised hand and
        // canAcceptItem false gets no hand item.
        val showHand = attendeeViewModel.canAcceptItem(attendee) || (!(attendee.handRaised ?: false) && attendee.isCurrentUser)
        val binding = getBottomSheetViewBinding(name, trusted, showMute, showRemove, showHand, attendee.handRaised ?: false)

        val dialog = context?.let { BottomSheetDialog(it) }
        dialog?.setContentView(binding.root)
        dialog?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        binding.handItem.setOnClickListener {
            // The current user toggles their own hand; for anyone else the tap asks the host path
            // to lower that attendee's hand.
            if (attendee.isCurrentUser) {
                if (attendee.handRaised ?: false) {
                    pagerViewModel.lowerHand()
                } else {
                    pagerViewModel.raiseHand(null)
                }
            } else {
                // The string id is parsed to a Long, and an id that is not numeric is sent as 0.
                pagerViewModel.hostLowerHand(attendee.id.toLongOrNull() ?: 0)
            }

            Analytics.logEvent("Mobile App - Raise Hand in the Attendee list") {
                // Uses handRaised as captured when the sheet was built, so a raised hand logs
                // "lower".
                putString("state", if (attendee.handRaised ?: false) "lower" else "raise")
                putBoolean("is_own_action", attendee.isCurrentUser)
            }

            dialog?.dismiss()
        }
        binding.muteItem.setOnClickListener {
            Analytics.logEvent("Mobile App - Meeting Attendees - Tap on Mute Attendee in a Sheet") {
                putString("current_user", attendee.isCurrentUser.toString())
            }
            attendeeViewModel.muteAttendee(attendee.id)
            dialog?.dismiss()
        }
        binding.removeItem.setOnClickListener {
            Analytics.logEvent("Mobile App - Meeting Attendees - Tap on Remove Attendee in a Sheet") {
                putString("current_user", attendee.isCurrentUser.toString())
            }
            context?.let {
                // The display name fills the confirmation text, and the id stored under
                // KEY_ATTENDEE_ID is read back by onDialogPositiveButton when the
                // "dialog_confirm_kick" branch there matches this dialog id.
                val text = ResourceIdText(R.string.confirmation_kick_user, arrayOf(attendee.getDisplayName(context)))
                val ok = ResourceIdText(R.string.button_remove)
                val cancel = ResourceIdText(R.string.label_cancel)

                val dialogData = Bundle().apply {
                    putString("KEY_ATTENDEE_ID", attendee.id)
                }
                AlertDialogFragment.newInstance(it, "dialog_confirm_kick", text, acceptButton = ok, cancelButton = cancel, style = R.style.AppDialogBase_RedPositiveButton, data = dialogData)
                    .showDialogFragment(this@AttendeeFragment)
            }

            // The sheet closes even when no context was available and no confirmation was shown.
            dialog?.dismiss()
        }

        // Shown only after all three listeners are set, so no tap can reach an item without its
        // handler.
        dialog?.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the options menu callbacks below would not be invoked for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            // Finishes any running item animations before the adapter is attached.
            attendeeList.itemAnimator?.endAnimations()
            attendeeList.adapter = listAdapter
            muteAll.setOnClickListener { pagerViewModel.onMuteAllClick() }
        }

        // Every observer is tied to contentLifecycleOwner; join requests, attendees and phone
        // callers each go to their own setter on the adapter.
        attendeeViewModel.joinRequestsData.observe(contentLifecycleOwner) {
            listAdapter.setJoinRequests(it)
        }
        attendeeViewModel.titleData.observe(contentLifecycleOwner) {
            setTitle(it)
        }
        attendeeViewModel.attendeeDataSource.observe(contentLifecycleOwner) {
            listAdapter.setAttendees(it)
        }
        attendeeViewModel.phoneCallersData.observe(contentLifecycleOwner) {
            listAdapter.setPhoneCallers(it)
        }
        // The view model's dialog data is passed through unchanged, except that a null id becomes
        // an empty string.
        attendeeViewModel.alertData.observeEvents(contentLifecycleOwner) { dialogData ->
            context?.let {
                AlertDialogFragment.newInstance(it, dialogData.id ?: "", dialogData.message, dialogData.title, dialogData.checkBox, dialogData.acceptButton, dialogData.neutralButton, dialogData.cancelButton, dialogData.style, dialogData.data)
                    .showDialogFragment(this@AttendeeFragment)
            }
        }
        attendeeViewModel.editTextDialogData.observeEvents(contentLifecycleOwner) { data ->
            EditTextDialogFragment.newInstance(
                id = data.id,
                title = data.title,
                initialText = data.initialText,
                hint = data.hint,
                positiveButton = data.positiveButton,
                negativeButton = data.negativeButton,
                maxText = data.maxTextLength,
                showCounter = data.showTextCounter
            ).showDialogFragment(this@AttendeeFragment)
        }
        // The observed value is passed to setForbidRequests exactly as received.
        attendeeViewModel.joinRequestsAllowed.observe(contentLifecycleOwner) { isEnabled ->
            listAdapter.setForbidRequests(isEnabled)
        }
        // Registers an EmptyObserver so permissionsData has an observer while the content
        // lifecycle is active, though this fragment does nothing with its values here.
        attendeeViewModel.permissionsData.observe(contentLifecycleOwner, EmptyObserver())
        pagerViewModel.handRaised.observe(contentLifecycleOwner) {
            // Mute all is shown only while handRaised is true and the same isInMultiWindow check used in
            // initToolbar passes.
            binding?.muteAll?.isVisible = it && this@AttendeeFragment.isInMultiWindow()
        }
    }

    /**
     * Clearing the adapter lets the RecyclerView drop its reference to the adapter, which outlives
     * the view as a fragment field.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding?.attendeeList?.adapter = null
    }

    override fun onAttendeeClick(data: AttendeeItem) {
        Analytics.logEvent("Mobile App - Meeting Attendees - Tap on Attendee Cell") {
            putString("current_user", data.isCurrentUser.toString())
        }
        showBottomSheetDialog(data)
    }

    override fun onMicMuteClick(data: AttendeeItem) {
        // Tapping the mic of another attendee who is already muted does not toggle anything; it
        // sets the chat filter to that attendee's display name instead.
        if (!data.isCurrentUser && data.isAudioMuted) {
            pagerViewModel.setChatFilter(data.getDisplayName(context))
        } else {
            // The event name reflects the state before the toggle: a muted attendee logs the
            // UnMute event.
            val event = if (data.isAudioMuted) {
                "Mobile App - Meeting Attendees - Tap on UnMute Attendee in a List"
            } else {
                "Mobile App - Meeting Attendees - Tap on Mute Attendee in a List"
            }
            Analytics.logEvent(event) {
                putString("current_user", data.isCurrentUser.toString())
            }
            attendeeViewModel.toggleMic(data)
        }
    }

    /**
     * Accept-all starts at once in viewModelScope, while decline-all first shows a dialog whose
     * positive result returns as "dialog_decline_all_join_requests".
     */
    override fun onJoinMenuItemClick(@IdRes resId: Int) {
        when (resId) {
            R.id.acceptAll -> {
                Analytics.logEvent("Mobile App - Meeting Attendees - Accept All Join Requests") { }
                attendeeViewModel.viewModelScope.launch { attendeeViewModel.acceptAllClick() }
            }
            R.id.declineAll -> {
                attendeeViewModel.showDeclineAllDialog()
            }
            R.id.sendJoinMessage -> attendeeViewModel.showJoinMessageDialog()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.attendee_options, menu)
    }

    /**
     * Home closes the backdrop panel through the pager view model and invite starts sharing; any
     * other item falls through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                pagerViewModel.setPanelVisible(false)
                return true
            }
            R.id.invite -> {
                pagerViewModel.onShareClick()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onJoinDecline(data: AttendeeJoinRequest) {
        Analytics.logEvent("Mobile App - Meeting Attendees - Decline Join Request in a List")
        attendeeViewModel.viewModelScope.launch { attendeeViewModel.declineUserClick(data) }
    }

    override fun onJoinAccept(data: AttendeeJoinRequest) {
        Analytics.logEvent("Mobile App - Meeting Attendees - Accept Join Request in a List")
        attendeeViewModel.viewModelScope.launch { attendeeViewModel.acceptUserClick(data) }
    }

    /**
     * Dispatches confirmed dialogs by the id string they were created with; ids not listed here
     * are left to the superclass call above.
     */
    override fun onDialogPositiveButton(id: String, data: Bundle) {
        super.onDialogPositiveButton(id, data)
        // A missing attendee id becomes an empty string rather than null.
        fun Bundle.getAttendeeId(): String = getString("KEY_ATTENDEE_ID") ?: ""
        when (id) {
            "dialog_confirm_mute" -> {
                // The "check_box" flag defaults to false when the dialog put no checkbox value in
                // the bundle.
                attendeeViewModel.muteAttendeeSkippingConfirmation(data.getAttendeeId(), data.getBoolean("check_box", false))
                Analytics.logEvent("Mobile App - Meeting Attendees - Confirm Mute Attendee in a Dialog")
            }
            "dialog_confirm_kick" -> {
                // The id is read from the bundle before launching, so the coroutine only captures
                // the string.
                val attendeeId = data.getAttendeeId()
                attendeeViewModel.viewModelScope.launch { attendeeViewModel.kickAttendee(attendeeId) }
                Analytics.logEvent("Mobile App - Meeting Attendees - Confirm Remove Attendee in a Dialog")
            }
            "dialog_decline_all_join_requests" -> {
                // The checkbox state decides whether further join requests are forbidden after
                // declining, and the same value is logged.
                val blockAgain = data.getBoolean("check_box", false)
                Analytics.logEvent("Mobile App - Meeting Attendees - Decline All Join Requests") {
                    putBoolean("forbid_requests", blockAgain)
                }
                attendeeViewModel.viewModelScope.launch {
                    attendeeViewModel.declineAllClick(blockAgain)
                }
            }
            "dialog_join_request_message" -> {
                // The entered text is read from "edit_text" and may be null if the dialog did not
                // put it in the bundle.
                attendeeViewModel.sendJoinMessage(data.getString("edit_text"))
            }
        }
    }

    /**
     * Join requests get the reduced bottom sheet with name and trusted status only.
     */
    override fun onJoinRequestClick(data: AttendeeJoinRequest) {
        showBottomSheetDialog(data)
    }
}
