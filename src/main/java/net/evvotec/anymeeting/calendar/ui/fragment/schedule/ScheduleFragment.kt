package net.evvotec.anymeeting.calendar.ui.fragment.schedule

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels

import com.google.android.material.chip.Chip
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.CompositeDateValidator
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.timepicker.MaterialTimePicker

import java.util.Calendar
import java.util.concurrent.TimeUnit

import app.bindings.schedule.ScheduleFragmentBinding
import calendar.dependencies.CalendarComponentHolder
import app.meeting.ui.DurationPickerDialog
import app.livedata3.observeEvents
import app.meeting.calendar.CalendarFormatter
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.dialog.AlertDialogFragment
import net.evvotec.anymeeting.common.ui.dialog.AlertMessage
import net.evvotec.anymeeting.common.ui.dialog.ProgressDialogFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.flow.dpToPx as dpToPixels
import app.schedule.ScheduleNavigationViewModel
import viewmodel.ScheduleViewModelFactory
import app.ui.helpers.hide
import app.ui.helpers.showDialogFragment
import app.ui.helpers.showSnackbar

class ScheduleFragment : BaseFragment() {

    lateinit var dateMapper: CalendarFormatter

    // The view model is shared with the enclosing ScheduleNavigationFragment
    private val viewModel: ScheduleNavigationViewModel by viewModels(
        ownerProducer = {
            var parentFragment = requireParentFragment()

            while (parentFragment !is ScheduleNavigationFragment) {
                // Climbs the fragment tree until it reaches a ScheduleNavigationFragment. If no
                // ancestor is one, requireParentFragment throws IllegalStateException when it runs
                // out of parents.
                parentFragment = parentFragment.requireParentFragment()
            }

            parentFragment
        },
        factoryProducer = { ScheduleViewModelFactory() }
    )

    override val binding: ScheduleFragmentBinding? by FragmentViewBindingProperty(ScheduleFragmentBinding::inflate)

    private var progressDialog: ProgressDialogFragment? = null
    private var picker: DialogFragment? = null

    private var originalInputBackground: Drawable? = null

    private var titleInputTopPadding: Int = 0
    private var titleInputBottomPadding: Int = 0

    private var passInputTopPadding: Int = 0
    private var passInputBottomPadding: Int = 0

    private fun decorateDateText(date: String): String {
        return when {
            isToday(viewModel.getTimeMillis()) -> getString(R.string.schedule_meeting_today_title)
            isTomorrow(viewModel.getTimeMillis()) -> getString(R.string.schedule_meeting_tomorrow_title)
            else -> date
        }
    }

    private fun handleInputState(
        invalid: Boolean,
        inputLayout: TextInputLayout,
        inputEditText: TextInputEditText,
        @StringRes errorText: Int,
    ) {
        // An invalid field gets back the background saved in initViews, which is then tinted with
        // the error colour. A valid field has no background at all, so there is nothing to tint.
        val inputMode = if (invalid) originalInputBackground else null
        val borderColor = if (invalid) R.color.input_layout_error_text else android.R.color.transparent

        // Returns before any view is touched when the fragment is detached, because getColor needs
        // a context.
        val context = context ?: return

        // Assigning a background drawable can reset the view's padding. The valid branches of
        // onTitleValidityChanged and onPasswordValidityChanged put the saved paddings back for
        // that reason.
        inputEditText.background = inputMode
        inputEditText.background?.setColorFilter(
            PorterDuffColorFilter(
                context.getColor(borderColor),
                PorterDuff.Mode.SRC_ATOP
            )
        )
        inputLayout.W(invalid)
        inputLayout.V(if (invalid) getString(errorText) else null)
    }

    private fun initListeners() {
        binding?.run {
            etTitle.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(field: Editable?) {
                    viewModel.setTitle(field.toString())
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            })

            detDate.setOnClickListener(::onDateFieldClick)
            detTime.setOnClickListener(::onTimeClick)
            detDuration.setOnClickListener(::onDurationClick)

            switchPassword.setOnCheckedChangeListener { _, isChecked ->
                passwordInputLay.hide(isChecked)
                // Showing waits 100 ms before the 150 ms fade-in, while hiding starts at once. The
                // end action leaves the field visible only when the switch is on, so a fade-out
                // ends with the field removed from layout.
                val animationDelay = if (isChecked) 100L else 0L
                passwordInputLay.animate()
                    .alpha(if (isChecked) 1f else 0f)
                    .setStartDelay(animationDelay)
                    .setDuration(150)
                    .withStartAction { passwordInputLay.isVisible = true }
                    .withEndAction { passwordInputLay.isVisible = isChecked }
                    .start()
                // The view model is told about the change immediately and does not wait for the
                // animation.
                viewModel.setPasswordEnabled(isChecked)
            }

            etPassword.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(field: Editable?) {
                    viewModel.setPassword(field.toString())
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            })

            emailsRow.setOnClickListener(::onAdditionalOptionClick)
            detDesc.setOnClickListener(::onDescriptionClick)
        }
    }

    private fun initViews() {
        binding?.run {
            etTitle.setHint(R.string.home_calendar_untitled_meeting)
            // Reads the hint right after setting it, so the view model's default title is exactly
            // the text shown as the placeholder.
            viewModel.setDefaultTitle(binding?.etTitle?.hint.toString())
            // The background must be captured before it is cleared just below. Otherwise
            // handleInputState would have nothing to restore when the field becomes invalid.
            originalInputBackground = etTitle.background
            etPassword.background = null
            etTitle.background = null
            // These are the paddings of the plain, valid state. They are reapplied whenever a
            // field becomes valid again.
            titleInputTopPadding = etTitle.paddingTop
            titleInputBottomPadding = etTitle.paddingBottom
            passInputTopPadding = etPassword.paddingTop
            passInputBottomPadding = etPassword.paddingBottom
        }
    }

    private fun onTitleValidityChanged(invalid: Boolean) {
        binding?.run {
            handleInputState(invalid, etTitleLay, etTitle, R.string.schedule_meeting_title_error)
        }
        if (!invalid) {
            binding?.etTitle?.let {
                // Only top and bottom padding return to their saved values. Start and end keep
                // their current values.
                it.setPaddingRelative(
                    it.paddingStart,
                    titleInputTopPadding,
                    binding?.etTitle?.paddingEnd ?: 0,
                    titleInputBottomPadding
                )
            }
        }
    }

    private fun onPasswordValidityChanged(invalid: Boolean) {
        binding?.run {
            handleInputState(invalid, passwordInputLay, etPassword, R.string.schedule_meeting_password_error)
        }
        if (!invalid) {
            binding?.etPassword?.let {
                it.setPaddingRelative(
                    it.paddingStart,
                    passInputTopPadding,
                    binding?.etPassword?.paddingEnd ?: 0,
                    passInputBottomPadding
                )
            }
        }
    }

    private fun onEmailsChanged(emails: List<String>) {
        // The heading and the chip area exclude each other: the heading shows only when the list
        // is empty.
        binding?.tvEmailsHead?.isVisible = emails.isEmpty()
        binding?.emailsLayout?.isVisible = emails.isNotEmpty()
        if (emails.isNotEmpty()) {
            showEmailChips(emails)
        }
    }

    private fun onProgressVisibilityChanged(loading: Boolean?) {
        // A null loading state changes nothing. Any existing dialog is dismissed first, so at most
        // one progress dialog is ever tracked.
        loading ?: return
        progressDialog?.dismiss()
        if (loading) {
            progressDialog = ProgressDialogFragment.newInstance(getString(R.string.dialog_progress_loading_text))

            progressDialog?.show(parentFragmentManager, "DIALOG_TAG")
        }
    }

    private fun showDatePicker() {
        val constraintsBuilder = CalendarConstraints.Builder()
        // The validator only lets the user select dates from the given point onward.
        val listValidators = mutableListOf<CalendarConstraints.DateValidator>(
            DateValidatorPointForward.from(MaterialDatePicker.q())
        )
        constraintsBuilder.setValidator(CompositeDateValidator.c(listValidators))
        // Every picker dismisses the one stored before it and then stores itself. This keeps at
        // most one date, time or duration picker open.
        picker?.dismiss()
        val picker = MaterialDatePicker.Builder.datePicker().apply {
            f(getCurrentYear())
            setSelection(viewModel.getTimeMillis())
            setCalendarConstraints(
                constraintsBuilder.build()
            )
        }
        val datePicker = picker.build()
        datePicker.j {
            viewModel.setDate(it)
        }
        datePicker.show(childFragmentManager, "DatePicker")
        this.picker = datePicker
    }

    private fun showDiscardAlert(options: AlertMessage) {
        val context = context ?: return
        showDialogFragment(
            AlertDialogFragment.newInstance(
                context,
                options.id.orEmpty(),
                options.message,
                acceptText = options.acceptButton,
                declineText = options.cancelButton,
                style = options.style,
            ), this
        )
    }

    private fun showDurationPicker() {
        picker?.dismiss()
        val picker = DurationPickerDialog(
            dateMapper
        )

        // An empty date label becomes an empty string before decoration. A missing duration
        // defaults to 0.
        val dialogTitle = decorateDateText(viewModel.getDateLabel().value.orEmpty())
        val dialogTime = viewModel.getTimeLabel().value.toString()
        val dialogDuration = viewModel.getDuration().value ?: 0

        // The "dialog_tag" value is the same id that onDialogPositiveButton checks when it reads
        // the chosen duration.
        picker.arguments = Bundle().apply {
            putString(
                "dialog_tag", "dialog_duration"
            )
            putString(
                "ARG_TITLE", dialogTitle
            )
            putString(
                "ARG_TIME", dialogTime
            )
            putInt(
                "ARG_DEFAULT_VALUE", dialogDuration
            )
        }

        showDialogFragment(picker, this)
        this.picker = picker
    }

    private fun showEmailChips(emails: List<String>) {
        // Chips are rebuilt from scratch on every change, so stale addresses never remain.
        binding?.vEmails?.removeAllViews()

        // At most three e-mails are shown as chips, the rest is summarized by a counter chip
        for (i in 0..minOf(emails.lastIndex, 2)) {
            getChipView().apply {
                text = emails[i]
                isEnabled = false
                binding?.vEmails?.addView(this)
            }
        }

        if (emails.size > 3) {
            getChipView().apply {
                text = getString(
                    R.string.schedule_meeting_hided_emails_counter,
                    emails.size - 3
                )
                isEnabled = false
                binding?.vEmails?.addView(this)
            }
        }
    }

    private fun showTimePicker() {
        picker?.dismiss()
        val builder = MaterialTimePicker.Builder().apply {
            g()
            h(getTimeFormat())
            e(viewModel.getHour())
            f(viewModel.getMinute())
            i(decorateDateText(viewModel.getDateLabel().value.orEmpty()))
        }

        val timePicker = builder.build()
        // The callback is given only a view, so onTimePickerConfirmed reads the chosen hour and
        // minute back from the stored picker reference.
        timePicker.h {
            onTimePickerConfirmed(it)
        }
        timePicker.show(childFragmentManager, "TimePicker")
        picker = timePicker
    }

    override fun initToolbar() {
        setToolbarTitleVisibility(true)
        setAlwaysShowToolbarIcon(true)
        setToolbarIcon(R.drawable.ic_toolbar_close_gray)
        setTitle(R.string.schedule_meeting_screen_title)
        setToolbarPaddings(start = context?.dpToPixels(8)?.toInt())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // dateMapper is assigned only when the component exists. Without it, onDurationChanged and
        // showDurationPicker throw UninitializedPropertyAccessException when they first read it.
        if (CalendarComponentHolder.getComponent() != null) {
            dateMapper = CalendarFormatter()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.schedule, menu)
        menu.findItem(R.id.done_schedule)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDialogNegativeButton(id: String, data: Bundle) {
        super.onDialogNegativeButton(id, data)
        // Negative answers from every dialog go to the view model with their id.
        viewModel.onDialogResult(id)
    }

    override fun onDialogPositiveButton(id: String, data: Bundle) {
        super.onDialogPositiveButton(id, data)
        // Only the duration dialog's positive answer is handled here. Positive answers with any
        // other id reach only the base class.
        if (id == "dialog_duration") viewModel.setDuration(data.getInt("KEY_DURATION"))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.done_schedule -> {
                viewModel.scheduleMeeting()
                true
            }
            android.R.id.home -> {
                viewModel.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        initListeners()

        // The exit event closes the whole enclosing navigation fragment, not just this screen.
        viewModel.getExitEvent().observeEvents(viewLifecycleOwner) { finish ->
            if (finish) {
                // Ancestors are searched again here, but this search ends quietly at the root.
                // With no ScheduleNavigationFragment above, nothing is dismissed.
                val parent = generateSequence(parentFragment) { it.parentFragment }
                    .firstOrNull { it is ScheduleNavigationFragment }

                (parent as? ScheduleNavigationFragment)?.dismiss()
            }
        }

        viewModel.getErrorEvent().observeEvents(viewLifecycleOwner) {
            view.showSnackbar(
                R.string.schedule_meeting_creating_error,
                R.dimen.snackbar_bottom_margin
            )
        }

        viewModel.getDialogEvent().observeEvents(viewLifecycleOwner, ::showDiscardAlert)

        // LiveData observers are tied to the view lifecycle. They stop updating when the view is
        // destroyed, and the binding getters may then be null, which is why every binding access
        // is null-safe.
        viewModel.getLoadingState().observe(viewLifecycleOwner, ::onProgressVisibilityChanged)
        viewModel.getDescriptionData().observe(viewLifecycleOwner, ::onAgendaChanged)
        viewModel.getDuration().observe(viewLifecycleOwner, ::onDurationChanged)
        viewModel.getDateLabel().observe(viewLifecycleOwner, ::onDateTextChanged)
        viewModel.getTimeLabel().observe(viewLifecycleOwner, ::onTimeTextChanged)
        viewModel.getPasswordData().observe(viewLifecycleOwner, ::onPasswordHintChanged)

        viewModel.getTitleErrorState().observe(viewLifecycleOwner, ::onTitleValidityChanged)
        viewModel.getPasswordErrorState().observe(viewLifecycleOwner, ::onPasswordValidityChanged)

        viewModel.getEmailsData().observe(viewLifecycleOwner, ::onEmailsChanged)
        viewModel.getDiscardPromptEvent().observeEvents(viewLifecycleOwner) {
            viewModel.showDiscardDialog()
        }
    }

    private fun onDateFieldClick(view: View) {
        showDatePicker()
    }

    private fun onTimeClick(view: View) {
        showTimePicker()
    }

    private fun onDurationClick(view: View) {
        showDurationPicker()
    }

    private fun onAdditionalOptionClick(view: View) {
        viewModel.openDatePicker()
    }

    private fun onDescriptionClick(view: View) {
        viewModel.openTimePicker()
    }

    private fun onTimePickerConfirmed(view: View) {
        (picker as? MaterialTimePicker)?.let { picker ->
            viewModel.setTime(picker.i(), picker.j())
        }
    }

    private fun onAgendaChanged(agenda: String) {
        // An empty agenda shows the placeholder title instead of a blank field.
        binding?.detDesc?.text = agenda.ifEmpty { getString(R.string.schedule_meeting_agenda_title) }
    }

    private fun onDurationChanged(duration: Int) {
        // Needs dateMapper, so a duration update before it is assigned would throw.
        binding?.detDuration?.text = dateMapper.mapDuration(duration).format(context)
    }

    private fun onDateTextChanged(date: String) {
        binding?.detDate?.text = decorateDateText(date)
    }

    private fun onTimeTextChanged(time: String) {
        binding?.detTime?.text = time
    }

    private fun onPasswordHintChanged(hint: String) {
        binding?.etPassword?.hint = hint
    }

    /**
     * The chip is inflated against vEmails for its layout parameters but not attached. The caller
     * adds it.
     */
    private fun getChipView(): Chip {
        return layoutInflater
            .inflate(R.layout.chip_layout, binding?.vEmails, false) as Chip
    }

    /**
     * The year is passed as a string, taken from the device's default calendar and time zone.
     */
    private fun getCurrentYear(): String {
        return Calendar.getInstance().get(Calendar.YEAR).toString()
    }

    private fun getTimeFormat(): Int {
        // This follows the device's 12 or 24 hour setting for the current context.
        val is24HourFormat = DateFormat.is24HourFormat(context)
        // 1 selects the 24-hour clock, 0 the 12-hour clock
        return if (is24HourFormat) {
            1
        } else {
            0
        }
    }

    private fun isToday(timeMillis: Long): Boolean {
        return DateUtils.isToday(timeMillis)
    }

    private fun isTomorrow(timeMillis: Long): Boolean {
        // Moving the time back one day turns the question into "is this today". For example,
        // tomorrow at 09:00 minus 24 hours is today at 09:00, so the result is true.
        val currentDateTime = timeMillis - TimeUnit.DAYS.toMillis(1)
        return DateUtils.isToday(currentDateTime)
    }
}
