/*
 * Shows a meeting's attendee list in a RecyclerView adapter. Each keystroke in the filter box goes
 * to the view model. The view model's LiveData drives the adapter's loading, error and item state,
 * the empty view and the counter in the title. The adapter calls back into this fragment to
 * reload, which starts a new load in the view model.
 */
package net.evvotec.anymeeting.calendar.ui.fragment.details

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.calendar.databinding.FragmentMeetingAttendeesBinding
import net.evvotec.anymeeting.calendar.ui.util.injectableFragmentViewModels
import net.evvotec.anymeeting.calendar.ui.viewmodel.MeetingAttendeesViewModel
import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import net.evvotec.anymeeting.extensions.livedata.observeEvent
import net.evvotec.anymeeting.extensions.ui.hideKeyboard
import app.flow.showToast
import attendees.MeetingAttendeesAdapter

class MeetingAttendeesFragment : BaseFragment(), MeetingAttendeesAdapter.Listener {

    override val binding: FragmentMeetingAttendeesBinding? by FragmentViewBindingProperty(FragmentMeetingAttendeesBinding::inflate)

    private val viewModel: MeetingAttendeesViewModel by injectableFragmentViewModels()

    /**
     * The fragment passes itself as the adapter's listener, so the adapter's reload request
     * arrives at onReloadAttendees.
     */
    private val adapter: MeetingAttendeesAdapter = MeetingAttendeesAdapter(this)

    private fun initView() {
        binding?.let {
            it.rvList.adapter = adapter

            // Focus changes on the filter go to the view model through setChanged.
            it.filterEditText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                onFilterFocusChanged(v, hasFocus)
            }

            it.filterEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                // The whole current text is sent on every change, not just the edited range. The
                // before and after callbacks are left empty.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    viewModel.updateSearch(s.toString())
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })

            // Any editor action, including one with a null event, closes the keyboard and is
            // consumed.
            it.filterEditText.setOnEditorActionListener { v, actionId, event: KeyEvent? ->
                onFilterEditorAction(
                    v, actionId, event
                )
            }
        }
    }

    /**
     * The fragment does not read the arguments itself; the view model reads them.
     */
    override fun consumeArguments(args: Bundle) {
        super.consumeArguments(args)
        viewModel.readArguments(args)
    }

    override fun initToolbar() {
        setTitle(R.string.screen_meeting_attendees)
        setToolbarTitleVisibility(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is attached before the observers below are registered, so the first
        // delivered items go into a list that is already shown.
        initView()

        viewModel.progressVisible.observe(viewLifecycleOwner, ::onLoadingStateChanged)
        viewModel.errorVisible.observe(viewLifecycleOwner, ::onEmptyStateChanged)
        viewModel.count.observe(viewLifecycleOwner, ::onAttendeeCountChanged)
        viewModel.filteredAttendees.observe(viewLifecycleOwner, ::onAttendeesUpdated)
        // Error messages arrive as one-shot events, so each one shows a single toast and is not
        // shown again when the view is recreated.
        viewModel.errorMessage.observeEvent(viewLifecycleOwner) {
            context?.showToast(it)
        }
    }

    private fun onLoadingStateChanged(loading: Boolean) {
        adapter.setLoading(loading)
    }

    private fun onAttendeesUpdated(attendees: List<MeetingAttendeeUIModel>) {
        adapter.setItems(attendees)
        // The check uses the filtered list, so a search with no matches shows this view just as an
        // empty meeting does.
        binding?.vip?.root?.visibility =
            if (attendees.isEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    private fun onEmptyStateChanged(visible: Boolean) {
        adapter.setErrorVisible(visible)
    }

    private fun onAttendeeCountChanged(count: Int?) {
        // The count is turned into a string and inserted into the title's counter format, which
        // replaces the plain title set in initToolbar.
        setTitle(getString(R.string.screen_meeting_attendees_counter, count.toString()))
    }

    private fun onFilterFocusChanged(v: View?, hasFocus: Boolean) {
        viewModel.setChanged(hasFocus)
    }

    /**
     * The view, action id and event are ignored. Returning true stops the system's default
     * handling of the action.
     */
    private fun onFilterEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        hideKeyboard()
        return true
    }

    override fun onReloadAttendees() {
        viewModel.loadAttendees()
    }

}
