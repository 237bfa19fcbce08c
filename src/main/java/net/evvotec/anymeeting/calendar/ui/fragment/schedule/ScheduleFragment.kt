/*
 * Runs the meeting-scheduling form: title, date, time, duration, an optional password, plus
 * attendee and agenda rows. Every user edit is pushed into a view model owned by the nearest
 * ScheduleNavigationFragment ancestor. The form re-renders from that model's LiveData and one-shot
 * events. Date, time and duration are picked in dialogs, and the open one is held in picker so
 * that opening another dismisses it first. Results return through positive-button listeners or
 * onDialogPositiveButton. initViews must run before the observers, because the validity handlers
 * reuse the background and paddings it captures.
 */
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
import app.flow.dpToPx
import app.schedule.ScheduleNavigationViewModel
import app.viewmodel.ScheduleViewModelFactory
import app.ui.helpers.hide
import app.ui.helpers.showDialogFragment
import app.ui.helpers.showSnackbar

class ScheduleFragment : BaseFragment() {

    /**
     * Assigned in onCreate only when CalendarComponentHolder returns a component;
     * showDurationPicker and onDurationChanged read it and rely on that assignment having
     * happened.
     */
    lateinit var dateMapper: CalendarFormatter

    // The view model is shared with the enclosing ScheduleNavigationFragment
    private val viewModel: ScheduleNavigationViewModel by viewModels(
        ownerProducer = {
            var parentFragment = requireParentFragment()

            while (parentFragment !is ScheduleNavigationFragment) {
                // Climbs one level per pass; requireParentFragment throws IllegalStateException if
                // the top is reached without meeting a ScheduleNavigationFragment.
                parentFragment = parentFragment.requireParentFragment()
            }

            parentFragment
        },
        factoryProducer = { ScheduleViewModelFactory }
    )

    /**
     * Nullable, and every use goes through binding?., so view work requested while no view exists
     * does nothing.
     */
    override val binding: ScheduleFragmentBinding? by FragmentViewBindingProperty(ScheduleFragmentBinding::inflate)

    private var progressDialog: ProgressDialogFragment? = null
    /**
     * Holds whichever date, time or duration dialog was shown last; onTimePickerConfirmed reads
     * the chosen hour and minute from it.
     */
    private var picker: DialogFragment? = null

    /**
     * The title field's own background, kept so handleInputState can put it back as the error
     * frame after initViews clears both inputs' backgrounds.
     */
    private var originalInputBackground: Drawable? = null

    /**
     * Paddings captured in initViews and reapplied when a field becomes valid, so the field keeps
     * the spacing it had before its background was swapped.
     */
    private var titleInputTopPadding: Int = 0
    private var titleInputBottomPadding: Int = 0

    private var passInputTopPadding: Int = 0
    private var passInputBottomPadding: Int = 0

    /**
     * The day is judged from viewModel.timeMillis, not from the passed text, which is only shown
     * for other days; for a time one day after now the tomorrow string replaces whatever date text
     * arrives.
     */
    private fun decorateDateText(date: String): String {
        return when {
            isToday(viewModel.timeMillis) -> getString(R.string.schedule_meeting_today_title)
            isTomorrow(viewModel.timeMillis) -> getString(R.string.schedule_meeting_tomorrow_title)
            else -> date
        }
    }

    private fun handleInputState(
        invalid: Boolean,
        inputLayout: TextInputLayout,
        inputEditText: TextInputEditText,
        @StringRes errorText: Int,
    ) {
        // Invalid input shows the saved background tinted with the error colour; valid input has
        // no background, so the ?. call below skips tinting.
        val inputMode = if (invalid) originalInputBackground else null
        val borderColor = if (invalid) R.color.input_layout_error_text else android.R.color.transparent

        // Without an attached context nothing changes, neither the background nor the layout
        // error.
        val context = context ?: return

        inputEditText.background = inputMode
        inputEditText.background?.setColorFilter(
            PorterDuffColorFilter(
                context.getColor(borderColor),
                PorterDuff.Mode.SRC_ATOP
            )
        )
        inputLayout.isErrorEnabled = invalid
        inputLayout.error = if (invalid) getString(errorText) else null
    }

    private fun initListeners() {
        binding?.run {
            // Each edit is written to the view model once the text has changed; the other two
            // callbacks are required by TextWatcher and stay empty.
            titleInput.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(field: Editable?) {
                    viewModel.setTitle(field.toString())
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            })

            date.setOnClickListener(::onDateFieldClick)
            time.setOnClickListener(::onTimeClick)
            durationValue.setOnClickListener(::onDurationClick)

            passwordSwitch.setOnCheckedChangeListener { _, isChecked ->
                passwordInputLayout.hide(isChecked)
                // Showing fades in after 100 ms, while hiding fades out at once over the same 150
                // ms. The layout is made visible at the start so the fade is seen, and it ends
                // visible only if the switch is still checked.
                val animationDelay = if (isChecked) 100L else 0L
                passwordInputLayout.animate()
                    .alpha(if (isChecked) 1f else 0f)
                    .setStartDelay(animationDelay)
                    .setDuration(150)
                    .withStartAction { passwordInputLayout.isVisible = true }
                    .withEndAction { passwordInputLayout.isVisible = isChecked }
                    .start()
                viewModel.setPasswordEnabled(isChecked)
            }

            passwordInput.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(field: Editable?) {
                    viewModel.setPassword(field.toString())
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            })

            // These rows only forward the tap to the view model, which decides what to open.
            attendeesClickArea.setOnClickListener(::onAdditionalOptionClick)
            agendaTitle.setOnClickListener(::onDescriptionClick)
        }
    }

    private fun initViews() {
        binding?.run {
            // The hint text is also handed to the view model as the default title.
            titleInput.setHint(R.string.home_calendar_untitled_meeting)
            viewModel.setDefaultTitle(binding?.titleInput?.hint.toString())
            originalInputBackground = titleInput.background
            // Both inputs start without a background and get one only while invalid; paddings are
            // read after this so the values reflect the cleared state.
            passwordInput.background = null
            titleInput.background = null
            titleInputTopPadding = titleInput.paddingTop
            titleInputBottomPadding = titleInput.paddingBottom
            passInputTopPadding = passwordInput.paddingTop
            passInputBottomPadding = passwordInput.paddingBottom
        }
    }

    private fun onTitleValidityChanged(invalid: Boolean) {
        binding?.run {
            handleInputState(invalid, titleInputLayout, titleInput, R.string.schedule_meeting_title_error)
        }
        // Only the valid case reapplies padding; the invalid case leaves whatever padding the
        // restored background brings.
        if (!invalid) {
            binding?.titleInput?.let {
                it.setPaddingRelative(
                    it.paddingStart,
                    titleInputTopPadding,
                    binding?.titleInput?.paddingEnd ?: 0,
                    titleInputBottomPadding
                )
            }
        }
    }

    private fun onPasswordValidityChanged(invalid: Boolean) {
        binding?.run {
            handleInputState(invalid, passwordInputLayout, passwordInput, R.string.schedule_meeting_password_error)
        }
        if (!invalid) {
            binding?.passwordInput?.let {
                it.setPaddingRelative(
                    it.paddingStart,
                    passInputTopPadding,
                    binding?.passwordInput?.paddingEnd ?: 0,
                    passInputBottomPadding
                )
            }
        }
    }

    /**
     * An empty list shows the attendees title instead of chips, so showEmailChips only ever gets a
     * non-empty list.
     */
    private fun onEmailsChanged(emails: List<String>) {
        binding?.attendeesTitle?.isVisible = emails.isEmpty()
        binding?.emailsLayout?.isVisible = emails.isNotEmpty()
        if (emails.isNotEmpty()) {
            showEmailChips(emails)
        }
    }

    private fun onProgressVisibilityChanged(loading: Boolean?) {
        // A null state is ignored. Any current dialog is dismissed first, so false just closes it
        // and true replaces it, keeping at most one progress dialog on screen.
        loading ?: return
        progressDialog?.dismiss()
        if (loading) {
            progressDialog = ProgressDialogFragment.newInstance(getString(R.string.dialog_progress_loading_text))

            progressDialog?.show(parentFragmentManager, "DIALOG_TAG")
        }
    }

    private fun showDatePicker() {
        val constraintsBuilder = CalendarConstraints.Builder()
        // The validator starts at today's UTC midnight, so earlier days cannot be picked; the
        // picker opens on the current viewModel.timeMillis.
        val listValidators = mutableListOf<CalendarConstraints.DateValidator>(
            DateValidatorPointForward.from(MaterialDatePicker.todayInUtcMilliseconds())
        )
        constraintsBuilder.setValidator(CompositeDateValidator.allOf(listValidators))
        picker?.dismiss()
        val picker = MaterialDatePicker.Builder.datePicker().apply {
            setTitleText(getCurrentYear())
            setSelection(viewModel.timeMillis)
            setCalendarConstraints(
                constraintsBuilder.build()
            )
        }
        // The confirmed selection (UTC milliseconds) goes straight to viewModel.setDate; the
        // dialog is kept in picker so the next picker can dismiss it.
        val datePicker = picker.build()
        datePicker.addOnPositiveButtonClickListener {
            viewModel.setDate(it)
        }
        datePicker.show(childFragmentManager, "DatePicker")
        this.picker = datePicker
    }

    private fun showDiscardAlert(options: AlertMessage) {
        // Each field of the AlertMessage is passed through, with a missing id becoming an empty
        // string.
        val context = context ?: return
        AlertDialogFragment.newInstance(
                context,
                options.id.orEmpty(),
                options.message,
                acceptButton = options.acceptButton,
                cancelButton = options.cancelButton,
                style = options.style,
            ).showDialogFragment(this)
    }

    private fun showDurationPicker() {
        picker?.dismiss()
        val picker = DurationPickerDialog(
            dateMapper
        )

        val dialogTitle = decorateDateText(viewModel.dateLabel.value.orEmpty())
        val dialogTime = viewModel.timeLabel.value.toString()
        // A duration not yet set opens the dialog at 0.
        val dialogDuration = viewModel.durationData.value ?: 0

        picker.arguments = Bundle().apply {
            // The "dialog_duration" tag is what onDialogPositiveButton checks to read KEY_DURATION
            // back into the view model.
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

        picker.showDialogFragment(this)
        this.picker = picker
    }

    private fun showEmailChips(emails: List<String>) {
        // Chips are rebuilt from scratch on every change. For five e-mails, indices 0 to 2 become
        // chips and a counter chip shows 2; for three or fewer there is no counter.
        binding?.chipsLayout?.removeAllViews()

        // At most three e-mails are shown as chips, the rest is summarized by a counter chip
        for (i in 0..minOf(emails.lastIndex, 2)) {
            getChipView().apply {
                text = emails[i]
                // Disabled chips are shown but not interactive.
                isEnabled = false
                binding?.chipsLayout?.addView(this)
            }
        }

        if (emails.size > 3) {
            getChipView().apply {
                text = getString(
                    R.string.schedule_meeting_hided_emails_counter,
                    emails.size - 3
                )
                isEnabled = false
                binding?.chipsLayout?.addView(this)
            }
        }
    }

    private fun showTimePicker() {
        picker?.dismiss()
        // The clock opens on the view model's current hour and minute, in the device's 12- or
        // 24-hour setting, titled with the same today/tomorrow label as the date field.
        val builder = MaterialTimePicker.Builder().apply {
            setInputMode(MaterialTimePicker.INPUT_MODE_CLOCK)
            setTimeFormat(getTimeFormat())
            setHour(viewModel.hour)
            setMinute(viewModel.minute)
            setTitleText(decorateDateText(viewModel.dateLabel.value.orEmpty()))
        }

        val timePicker = builder.build()
        // The listener reads the time from the picker field rather than from its argument, which
        // is why the dialog is stored below.
        timePicker.addOnPositiveButtonClickListener {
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
        // The 8 dp left padding is converted to pixels; with no context null is passed.
        setToolbarPaddings(left = context?.dpToPx(8)?.toInt())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // CalendarFormatter is built only if the component holder is set; otherwise dateMapper
        // stays uninitialised.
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
        // Every negative result is forwarded to the view model by id, while positive results are
        // acted on here only for the duration dialog.
        super.onDialogNegativeButton(id, data)
        viewModel.onDialogResult(id)
    }

    override fun onDialogPositiveButton(id: String, data: Bundle) {
        super.onDialogPositiveButton(id, data)
        if (id == "dialog_duration") viewModel.setDuration(data.getInt("KEY_DURATION"))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Done asks the view model to schedule; the toolbar home icon asks it to handle going
            // back, and other items fall through to the base class.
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

        // Views are set up before listeners and observers, so saved backgrounds and paddings exist
        // before the first validity state arrives.
        initViews()
        initListeners()

        viewModel.exitEvent.observeEvents(viewLifecycleOwner) { finish ->
            if (finish) {
                // Searches every ancestor for the ScheduleNavigationFragment and dismisses it,
                // closing the whole scheduling flow; a false event does nothing.
                val parent = generateSequence(parentFragment) { it.parentFragment }
                    .firstOrNull { it is ScheduleNavigationFragment }

                (parent as? ScheduleNavigationFragment)?.dismiss()
            }
        }

        viewModel.errorEvent.observeEvents(viewLifecycleOwner) {
            view.showSnackbar(
                R.string.schedule_meeting_creating_error,
                R.dimen.snackbar_bottom_margin
            )
        }

        viewModel.dialogEvent.observeEvents(viewLifecycleOwner, ::showDiscardAlert)

        viewModel.loadingState.observe(viewLifecycleOwner, ::onProgressVisibilityChanged)
        viewModel.descriptionData.observe(viewLifecycleOwner, ::onAgendaChanged)
        viewModel.durationData.observe(viewLifecycleOwner, ::onDurationChanged)
        viewModel.dateLabel.observe(viewLifecycleOwner, ::onDateTextChanged)
        viewModel.timeLabel.observe(viewLifecycleOwner, ::onTimeTextChanged)
        viewModel.passwordData.observe(viewLifecycleOwner, ::onPasswordHintChanged)

        // Both error states drive handleInputState, so they must be observed after initViews has
        // stored the original background.
        viewModel.titleErrorState.observe(viewLifecycleOwner, ::onTitleValidityChanged)
        viewModel.passwordErrorState.observe(viewLifecycleOwner, ::onPasswordValidityChanged)

        viewModel.emailsData.observe(viewLifecycleOwner, ::onEmailsChanged)
        viewModel.discardPromptEvent.observeEvents(viewLifecycleOwner) {
            viewModel.showDiscardDialog()
        }
        // A date or time picker restored after a recreation gets back the listener it was shown with.
        @Suppress("UNCHECKED_CAST")
        (childFragmentManager.findFragmentByTag("DatePicker") as? MaterialDatePicker<Long>)?.addOnPositiveButtonClickListener { viewModel.setDate(it) }
        (childFragmentManager.findFragmentByTag("TimePicker") as? MaterialTimePicker)?.also { picker = it }?.addOnPositiveButtonClickListener(::onTimePickerConfirmed)
    }

    internal fun onDateFieldClick(view: View) {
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
            viewModel.setTime(picker.hour, picker.minute)
        }
    }

    private fun onAgendaChanged(agenda: String) {
        // An empty agenda shows the placeholder title instead of a blank row.
        binding?.agendaTitle?.text = agenda.ifEmpty { getString(R.string.schedule_meeting_agenda_title) }
    }

    private fun onDurationChanged(duration: Int) {
        // The view model's duration is turned into display text by dateMapper, then resolved
        // against the current context.
        binding?.durationValue?.text = dateMapper.formatDuration(duration).resolve(context)
    }

    private fun onDateTextChanged(date: String) {
        binding?.date?.text = decorateDateText(date)
    }

    private fun onTimeTextChanged(time: String) {
        binding?.time?.text = time
    }

    private fun onPasswordHintChanged(hint: String) {
        binding?.passwordInput?.hint = hint
    }

    /**
     * The chip is inflated against chipsLayout for its layout parameters but not attached. The caller
     * adds it.
     */
    private fun getChipView(): Chip {
        return layoutInflater
            .inflate(R.layout.chip_layout, binding?.chipsLayout, false) as Chip
    }

    private fun getCurrentYear(): String {
        return Calendar.getInstance().get(Calendar.YEAR).toString()
    }

    private fun getTimeFormat(): Int {
        // The choice follows the device's 12- or 24-hour system setting.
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
        // Moving the time back one day and asking whether that is today answers whether the
        // original is tomorrow; for example, 10:00 tomorrow becomes 10:00 today and returns true.
        val currentDateTime = timeMillis - TimeUnit.DAYS.toMillis(1)
        return DateUtils.isToday(currentDateTime)
    }
}
