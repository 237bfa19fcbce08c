/*
 * Lets the user type attendee email addresses, turns each finished address into a removable chip,
 * and hands the valid list back to the enclosing schedule flow. Text from typing, the keyboard's
 * next action or the done menu item goes through handleInputText into the screen's own view model,
 * whose results come back as chip-creation events and state that switches dividers, error text and
 * hint. Chips sit in chipsLayout before the input field, which is always its last child. Chip
 * indexes are passed to removeEmail, and the screen publishes to the shared flow view model on
 * done before popping itself.
 */
package net.evvotec.anymeeting.calendar.ui.fragment.schedule

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.livedata3.observeEvents
import app.navigation.findNavControllerForFragment
import app.navigation.findParent
import app.schedule.EmailInviteViewModel
import app.schedule.ScheduleNavigationViewModel
import app.flow.dpToPx
import app.viewmodel.ScheduleViewModelFactory
import com.google.android.material.chip.Chip
import meetingdata.AttendeeEmail
import net.serverdata.newmeeting.R
import app.bindings.schedule.InviteAttendeesFragmentBinding
import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty

open class InviteAttendeesFragment : BaseFragment() {

    /**
     * Scoped to this fragment, so its email list outlives a destroyed view; initViews depends on
     * that to rebuild chips.
     */
    private val viewModel by viewModels<EmailInviteViewModel> {
        ScheduleViewModelFactory
    }

    /**
     * The owner is the [ScheduleNavigationFragment]
     * that hosts the current screen.
     */
    private val rootViewModel: ScheduleNavigationViewModel by viewModels<ScheduleNavigationViewModel>(
        ownerProducer = {
            var currentFragment: Fragment = requireParentFragment()

            while (currentFragment !is ScheduleNavigationFragment) {
                // Climbs one level per pass; requireParentFragment throws if the top is reached
                // without a ScheduleNavigationFragment, so this screen must be nested inside one.
                currentFragment = currentFragment.requireParentFragment()
            }

            currentFragment
        },
        factoryProducer = { ScheduleViewModelFactory }
    )

    /**
     * Nullable because it only exists while the view does; every use goes through a safe call.
     */
    override val binding: InviteAttendeesFragmentBinding? by FragmentViewBindingProperty(InviteAttendeesFragmentBinding::inflate)

    override fun initToolbar() {
        setToolbarTitleVisibility(true)
        setAlwaysShowToolbarIcon(true)
        setToolbarIcon(R.drawable.ic_toolbar_close_gray)
        setTitle(R.string.schedule_meeting_attendees_title)
        // Converts 8dp to pixels; without a context null is passed.
        setToolbarPaddings(right = context?.dpToPx(8)?.toInt())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu and the done item are never used.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.attendees, menu)
        menu.findItem(R.id.done_attendees)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.done_attendees -> {
                // Flushes the partly typed text first, with triggeredByUser true so a final
                // address without a trailing space is still added before publishing.
                handleInputText(binding?.emailsInput?.text.toString(), true)
                viewModel.publishValidEmails()
            }
            android.R.id.home -> {
                // Try to close the current schedule flow
                parentFragment.findParent<ScheduleNavigationFragment>()?.navigateUp()
            }
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.validEmails.observeEvents(viewLifecycleOwner) { validEmails ->

            parentFragment.findParent<ScheduleNavigationFragment>()?.let {
                // Runs only while a ScheduleNavigationFragment parent exists; the list is stored
                // in the shared flow view model before the screen closes.
                rootViewModel.setEmails(validEmails)
                quitScreen()
            }
        }

        viewModel.hasInvalidEmails.observe(viewLifecycleOwner) { hasInvalidEmails ->
            binding?.apply {

                // The two dividers are mutually exclusive: the error divider replaces the default
                // one whenever any email is invalid.
                this.defaultDivider.visibility = if (!hasInvalidEmails) View.VISIBLE else View.GONE
                this.errorDivider.visibility = if (hasInvalidEmails) View.VISIBLE else View.GONE

                this.wrongEmailInfo.visibility = if (!hasInvalidEmails) View.GONE else View.VISIBLE

                if (hasInvalidEmails) {
                    // Posted so the scroll runs after the now-visible error text is laid out and
                    // the scroll range includes it.
                    this.root.post {
                        scrollView.fullScroll(View.FOCUS_DOWN)
                    }
                }
            }
        }

        viewModel.emails.observe(viewLifecycleOwner) { emails ->
            binding?.apply {
                // The hint shows only while there are no emails; createChip also clears it.
                this.emailsInput.hint =
                    if (emails.isEmpty())
                        getString(R.string.schedule_meeting_type_email_hint)
                    else
                        ""
            }
        }

        viewModel.emailsResult.observeEvents(viewLifecycleOwner) { emailsResult ->
            emailsResult.forEach {
                // One chip per returned email, in the order of the list.
                createChip(it)
            }
        }

        initViews()
        initListeners()
    }

    private fun initViews() {

        // Emails already picked in the schedule flow.
        val previousEmails = rootViewModel.emailsData.value ?: emptyList()
        val currentEmails = viewModel.emails.value ?: emptyList()

        if (currentEmails.isEmpty()) {
            // Clearing before adding makes the flow's earlier emails replace, not extend, the
            // list.
            viewModel.clearEmails()
            viewModel.addEmails(previousEmails)
        }
        else {
            // Only the input is in the container, so the chips have to be recreated.
            if (binding?.chipsLayout?.childCount == 1) {
                currentEmails.forEach {
                    createChip(it)
                }
            }
        }
    }

    private fun initListeners() {

        binding?.let { binding ->
            val watcher = object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    val str = s.toString()
                    val isDeletion = count - before > 1
                    handleInputText(str, isDeletion)
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun afterTextChanged(s: Editable?) {}
            }

            binding.emailsInput.addTextChangedListener(watcher)
            binding.emailsInput.setOnEditorActionListener { textView, actionId, keyEvent ->
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Returning true, only when something was added, consumes the next action;
                    // otherwise the keyboard handles it.
                    return@setOnEditorActionListener handleInputText(textView.text.toString(), true)
                } else {
                    return@setOnEditorActionListener false
                }
            }

            binding.emailsInput.setOnKeyListener { _, keyCode, event ->
                if (event != null) {
                    val isBackspaceActionDown = event.action == KeyEvent.ACTION_DOWN &&
                            event.keyCode == KeyEvent.KEYCODE_DEL

                    // Backspace on an empty field with at least one chip removes the last chip,
                    // found at childCount - 2 because the input is the last child.
                    if (isBackspaceActionDown &&
                        binding.emailsInput.length() == 0 &&
                        binding.chipsLayout.childCount > 1
                    ) {
                        (binding.chipsLayout
                            .getChildAt(binding.chipsLayout.childCount - 2) as Chip)
                            .apply {
                                // The index is read before removeView so it matches the position
                                // the view model expects.
                                viewModel.removeEmail(
                                    text.toString(),
                                    binding.chipsLayout.indexOfChild(this)
                                )
                                binding.chipsLayout.removeView(this)
                            }
                    }
                }
                // Always false, so the key event still reaches the field's normal handling.
                return@setOnKeyListener false
            }

            binding.chipsLayout.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->

                /**
                 * If the container grew, e.g. a new chip was added,
                 * scroll down to its new bottom.
                 */
                if (bottom > oldBottom) {
                    // Scrolls to the container's new bottom edge so the row holding the input
                    // stays in view.
                    binding.scrollView.scrollTo(0, bottom)
                }
            }
        }
    }

    private fun createChip(attendeeEmail: AttendeeEmail) {

        binding?.apply {
            // Inflated with attachToRoot false so it gets chipsLayout's layout params but is
            // inserted manually below.
            val chip = layoutInflater
                .inflate(
                    R.layout.chip_layout,
                    this.chipsLayout,
                    false
                ) as Chip

            chip.apply {
                text = attendeeEmail.email
                // Invalid addresses are drawn in the error color while staying in the list.
                setTextColor(
                    ContextCompat.getColor(
                        this.context,
                        if (attendeeEmail.valid)
                            R.color.text_standard
                        else
                            R.color.error
                    )
                )
                isCloseIconVisible = true
                setOnCloseIconClickListener {
                    viewModel.removeEmail(attendeeEmail.email,
                        chipsLayout.indexOfChild(it))

                    // Removes this chip's own view after its index was passed to the view model.
                    chipsLayout.removeView(chip)
                }
            }

            // Inserting at childCount - 1 keeps the input last; with only the input present (count
            // 1) the chip goes to index 0.
            this@apply.chipsLayout.addView(chip, this@apply.chipsLayout.childCount - 1)
            this@apply.emailsInput.hint = ""
            // This clear fires onTextChanged with count 0 and an empty string, so nothing is added
            // again.
            this@apply.emailsInput.text?.clear()
        }
    }

    private fun handleInputText(input: String, triggeredByUser: Boolean): Boolean {
        val stringList = mutableListOf<String>()

        // Only outer whitespace is dropped; inner single spaces separate addresses.
        val trimmedInput = input.trimStart().trimEnd()

        // Splits on single spaces, so double spaces yield empty tokens, which are skipped below.
        trimmedInput.split(" ").forEach { email ->

            val cleanEmail = email.filterNot { it.toString() == "\n" }

            if (cleanEmail.isNotEmpty()) {
                if (triggeredByUser ||
                    input.contains("\n") ||
                    input.contains(" ")
                ) {
                    stringList.add(cleanEmail)
                }
            }
        }

        if (stringList.isNotEmpty()) {
            viewModel.addEmails(stringList)
        }

        // The result tells the editor-action listener whether the action was consumed.
        return stringList.isNotEmpty()
    }

    private fun quitScreen() {
        findNavControllerForFragment()
            ?.also {
                // Pops only while this screen is still the current destination, so a late event
                // cannot pop another screen.
                if (it.currentDestination?.id == R.id.inviteAttendeesFragment) {
                    it.popBackStack()
                }
            }
    }
}
