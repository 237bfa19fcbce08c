/*
 * Shows the meeting notes in a web view inside the meeting pager's backdrop panel. In
 * onViewCreated it observes the view model: the loading state toggles the progress bar, notes
 * initialise the web view, a state without notes permission sends the user to the attendee tab,
 * and the recipient sets the subtitle. Errors go back to viewModel.handleError, and any resulting
 * errorMessages events become toasts. Hosts get an options menu that opens the recipient dialog,
 * whose choice reaches setNotesRecipient through a companion callback.
 */
package net.evvotec.anymeeting.meeting.ui.features.notes

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.viewModels
import net.evvotec.anymeeting.meeting.ui.features.notes.dialog.ChooseNotesRecipientDialog
import app.ui.helpers.showDialogFragment
import app.common.extensions.isInMultiWindow
import app.livedata3.observeEvents
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.databinding.MeetingNotesBinding as FragmentMeetingNotesBinding
import net.evvotec.anymeeting.meeting.ui.features.common.backdrop.BaseBackdropContentFragment
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingFragment
import net.evvotec.anymeeting.meeting.ui.features.pager.PagerMeetingViewModel
import notes.NotesRecipient
import app.ui.model.MeetingTab
import app.flow.ToastUtils
import net.evvotec.anymeeting.meeting.ui.util.injectableFragmentViewModels

@SuppressLint("SetJavaScriptEnabled")
class MeetingNotesFragment : BaseBackdropContentFragment() {

    /**
     * The binding can be null, so every access uses safe calls and callbacks that arrive without a
     * view do nothing.
     */
    override val binding: FragmentMeetingNotesBinding? by FragmentViewBindingProperty(FragmentMeetingNotesBinding::inflate)

    override val analyticScreenName: String = "notes"

    private val viewModel: MeetingNotesViewModel by injectableFragmentViewModels()

    // Shares the view model of the enclosing pager fragment
    private val pagerViewModel: PagerMeetingViewModel by viewModels(ownerProducer = {
        var parent = requireParentFragment()
        while (parent !is PagerMeetingFragment) {
            // Walks up the parents until it finds a PagerMeetingFragment, and
            // requireParentFragment throws IllegalStateException if it reaches a fragment with no
            // parent first.
            parent = parent.requireParentFragment()
        }
        parent
    })

    override fun initToolbar() {
        setToolbarTitleVisibility(true)
        // The close icon is only shown in multi-window mode; otherwise the toolbar has no icon.
        if (isInMultiWindow()) {
            setAlwaysShowToolbarIcon(true)
            setToolbarIcon(R.drawable.ic_backdrop_close)
        } else {
            setToolbarIcon(null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked, so the host menu would not
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Host status is checked only when the menu is built.
        if (viewModel.isHost()) {
            inflater.inflate(R.menu.notes_settings, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's home icon closes the panel instead of navigating back, and returning
            // true consumes the tap.
            android.R.id.home -> {
                pagerViewModel.setPanelVisible(false)
                true
            }
            R.id.choose_notes_recipients_item -> {
                showChooseNotesRecipientDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When loadingState is true the progress bar is shown, otherwise it is removed from
        // layout.
        binding?.webView?.loadingState?.observe(contentLifecycleOwner) {
            binding?.progress?.visibility = if (it) View.VISIBLE else View.GONE
        }
        // Null notes are skipped, and each non-null emission calls initialize again.
        viewModel.notes.observe(contentLifecycleOwner) { notes ->
            notes?.let { binding?.webView?.initialize(it) }
        }
        viewModel.attendeeState.observe(contentLifecycleOwner) {
            // A null attendee state counts the same as losing notes permission.
            if (it == null || !it.canUseNotes) {
                with(pagerViewModel) {
                    // The panel is hidden only outside multi-window mode; otherwise only the tab
                    // changes.
                    if (!this@MeetingNotesFragment.isInMultiWindow()) {
                        setPanelVisible(false)
                    }
                    selectTab(MeetingTab.ATTENDEE)
                }
            }
        }
        viewModel.recipientState.observe(contentLifecycleOwner) {
            // Any other recipient value leaves the current subtitle as it is.
            when (it) {
                NotesRecipient.ALL -> setSubtitle(R.string.notes_send_to_all_title)
                NotesRecipient.HOST_ONLY -> setSubtitle(R.string.notes_send_to_host_title)
                else -> Unit
            }
        }
        // Only type 7 turns into an errorMessages event, which the observer below shows.
        viewModel.errors.observeEvents(contentLifecycleOwner) {
            viewModel.handleError(it)
        }
        viewModel.errorMessages.observeEvents(contentLifecycleOwner) {
            // When the fragment has no context the toast is skipped.
            context?.let { context ->
                ToastUtils.showToast(context, it)
            }
        }
    }

    private fun showChooseNotesRecipientDialog() {
        val value = viewModel.getRecipient()
        // No dialog opens while the recipient is still unknown or the fragment is detached.
        if (value == null || context == null) return
        val dialogFragment = ChooseNotesRecipientDialog()
        val bundle = Bundle()
        // The current recipient is passed to the dialog under the key "value".
        bundle.putSerializable("value", value)
        // The listener is set on ChooseNotesRecipientDialog's companion, not on this instance.
        ChooseNotesRecipientDialog.recipientCallback = {
            viewModel.setNotesRecipient(it)
        }
        dialogFragment.arguments = bundle
        dialogFragment.showDialogFragment(this)
    }
}
