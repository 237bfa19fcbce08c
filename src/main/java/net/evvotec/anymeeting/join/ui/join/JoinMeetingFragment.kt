/*
 * Drives the join screen, where the user enters a meeting code, name and e-mail. Each edit is
 * pushed to JoinViewModel, and a join is started by the button, the keyboard's done action or an
 * auto-join event. A join first shows the loading state and asks for permissions, then sends the
 * trimmed fields to validateAndJoin. The fragment observes the view model's events for errors,
 * focus, intents and the final join, which it hands to JoinNavigationViewModel. That shared view
 * model's lobbyState then switches the loading state and locks the inputs.
 */
package net.evvotec.anymeeting.join.ui.join

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.core.view.isGone
import androidx.fragment.app.viewModels
import com.google.android.material.textfield.TextInputLayout
import app.ui.helpers.hideKeyboard
import app.ui.helpers.setVisibleOrGone as setVisible
import androidx.core.widget.addTextChangedListener
import app.viewmodel.ViewModelFactoryProvider
import app.livedata3.distinctUntilChanged
import app.livedata3.isTrue
import app.livedata3.observeEvents
import app.navigation.ClipboardUtils
import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import net.evvotec.anymeeting.common.ui.preparePermissionsRequest
import net.evvotec.anymeeting.common.ui.startMeetingPermissionsRequest
import binding.JoinMeetingBinding as FragmentJoinMeetingBinding
import net.evvotec.anymeeting.join.ui.navigation.JoinNavigationFragment
import net.evvotec.anymeeting.join.ui.navigation.JoinNavigationViewModel
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory
import app.ui.shortcuts.ShortcutAdapter
import app.ui.shortcuts.ShortcutViewHolder
import viewmodel.NoOpTextWatcher

internal class JoinMeetingFragment : BaseFragment(),
    ShortcutViewHolder.OnShortcutSelectedListener {

    /**
     * Nullable, so every use goes through binding?. and does nothing when it yields null.
     */
    override val binding: FragmentJoinMeetingBinding? by FragmentViewBindingProperty(FragmentJoinMeetingBinding::inflate)
    override val analyticScreenName: String = "join_screen"

    private val logger: AppLogger = LoggerFactory.createLogger(
        "JoinMeetingFragment",
        "UI"
    )

    private val joinMeetingViewModel by viewModels<JoinViewModel>(factoryProducer = ViewModelFactoryProvider)
    /**
     * Walks up the parent chain to the nearest JoinNavigationFragment so this screen shares its
     * view model; requireParentFragment throws if the chain ends without one, so the fragment must
     * be nested under it at some depth.
     */
    private val rootViewModel by viewModels<JoinNavigationViewModel>(
        ownerProducer = {
            var parent = requireParentFragment()
            while (parent !is JoinNavigationFragment) {
                parent = parent.requireParentFragment()
            }
            parent
        }
    )

    /**
     * Built once per fragment instance and reused by every joinMeeting call.
     */
    private val permissionsRequest = preparePermissionsRequest()

    /**
     * Gets this fragment as its listener, so a tapped recent code comes back through
     * onShortcutSelected.
     */
    private val shortcutAdapter = ShortcutAdapter(this)


    /**
     * Undoes showLoading: the loading text and cancel button become INVISIBLE, keeping their
     * space, while the join button and progress swap back.
     */
    private fun hideLoading() {
        binding?.run {
            loadingText.visibility = View.INVISIBLE
            cancelBtn.visibility = View.INVISIBLE
            joinBtn.setVisible(true)
            joinProgress.setVisible(false)
        }
    }

    /**
     * Shows loading before the permission request, so the second callback only has to restore the
     * idle state with hideLoading.
     */
    internal fun joinMeeting() {
        showLoading()
        startMeetingPermissionsRequest(
            permissionsRequest,
            {
                // Fields are read when the callback runs, not at click time, and are trimmed, so "
                // ab12 " is sent as "ab12".
                val meetingCode = binding?.codeEditText?.text.toString().trim()
                val userName = binding?.nameEditText?.text.toString().trim()
                val userEmail = binding?.emailEditText?.text.toString().trim()

                // Validation failures come back through codeError, emailError or nameError, whose
                // observers call hideLoading.
                joinMeetingViewModel.validateAndJoin(meetingCode, userName, userEmail)
            },
            { hideLoading() }
        )
    }

    /**
     * Clears the error icons on all three layouts, so errors appear as text only; called once,
     * after onViewCreated has set up the views.
     */
    private fun removeErrorIcon() {
        binding?.run {
            codeLayout.setErrorIconDrawable(null)
            emailLayout.setErrorIconDrawable(null)
            nameLayout.setErrorIconDrawable(null)
        }
    }

    /**
     * Показывает иконку очистки, пока в поле есть текст; по нажатию очищает поле и ставит на него фокус.
     */
    private fun TextInputLayout.setUpAlwaysOnClearIcon() {
        val onTextChanged: (Editable?) -> Unit = { editable: Editable? ->
            setEndIconVisible(editable.toString().isNotEmpty())
        }

        // Sets the starting state from any text already present, since the watcher below reacts
        // only to later edits.
        setEndIconVisible(!editText?.text.isNullOrEmpty())
        editText?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
            override fun afterTextChanged(editable: Editable?) {
                onTextChanged(editable)
            }
        })
        // Setting the text to null also fires the watcher above, which hides the icon again.
        setEndIconOnClickListener {
            this.editText?.let { editText ->
                editText.text = null
                editText.requestFocus()
            }
        }
    }

    /**
     * Loading text, cancel button and progress appear, and the join button becomes INVISIBLE so it
     * keeps its space.
     */
    private fun showLoading() {
        binding?.run {
            loadingText.setVisible(true)
            cancelBtn.setVisible(true)
            joinProgress.setVisible(true)

            joinBtn.visibility = View.INVISIBLE
        }
    }

    /**
     * Chooses the code field's keyboard action: DONE when logged in (name and e-mail are hidden)
     * or when both are filled, otherwise NEXT; e.g. name "Ann" and empty e-mail gives NEXT.
     */
    private fun updateCodeImeOptions() {
        binding?.run {
            val nextKey: Int = when {
                joinMeetingViewModel.loggedIn.isTrue() -> EditorInfo.IME_ACTION_DONE
                emailEditText.text.isNullOrBlank() -> EditorInfo.IME_ACTION_NEXT
                nameEditText.text.isNullOrBlank() -> EditorInfo.IME_ACTION_NEXT
                else -> EditorInfo.IME_ACTION_DONE
            }

            codeEditText.imeOptions = nextKey
        }
    }


    override fun consumeArguments(args: Bundle) {
        super.consumeArguments(args)
        joinMeetingViewModel.parseIntent(args)
        // Arguments arrive on resume, after onViewCreated filled the fields: the name and e-mail
        // parseIntent chose go into them now, before an auto-join reads them.
        binding?.run {
            nameEditText.setText(joinMeetingViewModel.userName)
            emailEditText.setText(joinMeetingViewModel.emailAddress)
        }
    }


    /**
     * Reloads the recent codes on every resume.
     */
    override fun onResume() {
        super.onResume()
        shortcutAdapter.setItems(joinMeetingViewModel.recentCodes)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.run {
            codeHint.adapter = shortcutAdapter
            // Hides the hint list while the adapter is empty; distinctUntilChanged skips repeated
            // values.
            shortcutAdapter.emptyState.distinctUntilChanged().observe(viewLifecycleOwner) { emptyState: Boolean ->
                binding?.codeHint?.isGone = emptyState
            }
            codeLayout.setUpAlwaysOnClearIcon()
            emailLayout.setUpAlwaysOnClearIcon()
            nameLayout.setUpAlwaysOnClearIcon()

            codeEditText.addTextChangedListener(NoOpTextWatcher())
            // Each edit updates the view model, whose meetingCode observer then filters the
            // shortcut list.
            codeEditText.addTextChangedListener(
                afterTextChanged = { joinMeetingViewModel.setMeetingCode(it.toString()) }
            )
            // Returns true only for DONE, consuming it and joining; other actions return false and
            // keep their default handling.
            codeEditText.setOnEditorActionListener { _, actionId, _ ->
                val jumpNext = actionId == EditorInfo.IME_ACTION_DONE
                if (jumpNext) {
                    joinMeeting()
                }
                jumpNext
            }

            // After storing the e-mail, recomputes the code field's action, since it depends on
            // whether this field is blank.
            emailEditText.addTextChangedListener(
                afterTextChanged =  {
                    joinMeetingViewModel.setEmail(it.toString())
                    updateCodeImeOptions()
                }
            )
            nameEditText.addTextChangedListener(
                afterTextChanged =  {
                    joinMeetingViewModel.setName(it.toString())
                    updateCodeImeOptions()
                }
            )
            // These setText calls fire the watchers registered above, so the view model and the
            // code field's action are updated too; that needs the watchers to be added first.
            nameEditText.setText(joinMeetingViewModel.userName)
            emailEditText.setText(joinMeetingViewModel.emailAddress)
            emailEditText.setOnEditorActionListener { _, actionId, _ ->
                val next = actionId == EditorInfo.IME_ACTION_DONE
                if (next) {
                    joinMeeting()
                }
                next
            }
            nameEditText.clearFocus()

            joinBtn.setOnClickListener { joinMeeting() }
            cancelBtn.setOnClickListener {
                logger.d("Cancel join click")
                // Cancel goes to the shared navigation view model rather than this screen's.
                rootViewModel.leaveMeeting()
            }
        }

        with(joinMeetingViewModel) {
            // Only hides the keyboard; the event's value is not used.
            loading.observeEvents(viewLifecycleOwner) {
                view.hideKeyboard()
            }

            join.observeEvents(viewLifecycleOwner) {
                // Skipped when the fragment has no context.
                context?.let { context -> rootViewModel.joinMeeting(context, it) }
            }

            meetingCode.observe(viewLifecycleOwner) { code: String ->
                shortcutAdapter.setFilterText(code)
            }

            // Fills the code field and moves the caret to the end; the setText also triggers
            // setMeetingCode and so the list filter.
            shortcut.observeEvents(viewLifecycleOwner) { code: String ->
                binding?.run {
                    codeEditText.setText(code)
                    codeEditText.setSelection(codeEditText.text?.length ?: 0)
                }
            }

            // A non-null resource id ends loading and shows the message; null clears the error.
            // The e-mail and name observers below work the same way.
            codeError.observe(viewLifecycleOwner) { codeError: Int? ->
                binding?.codeLayout?.setError(codeError?.let { hideLoading(); getString(it) })
            }

            emailError.observe(viewLifecycleOwner) { emailError: Int? ->
                binding?.emailLayout?.setError(emailError?.let { hideLoading(); getString(it) })
            }

            nameError.observe(viewLifecycleOwner) { nameError: Int? ->
                binding?.nameLayout?.setError(nameError?.let { hideLoading(); getString(it) })
            }

            // The id is looked up in this view: an EditText takes focus, any other view is
            // scrolled into sight, and an unknown id does nothing.
            focus.observeEvents(viewLifecycleOwner) { viewId ->
                view.findViewById<View>(viewId)?.let {
                    if (it is EditText) {
                        it.requestFocus()
                    } else {
                        binding?.scrollview?.requestChildFocus(it, it)
                    }
                }
            }

            intent.observeEvents(viewLifecycleOwner) {
                activity?.let { activity -> ClipboardUtils.startActivitySafely(activity, it) }
            }

            // Joins only when the code field is non-empty, so a missing code gives no validation
            // error.
            autoJoin.observeEvents(viewLifecycleOwner) {
                if (binding?.codeEditText?.text?.isNotEmpty() == true) {
                    joinMeeting()
                }
            }

            // A logged-in user needs no name or e-mail, so both layouts are hidden.
            joinMeetingViewModel.loggedIn.observe(viewLifecycleOwner) { isLoggedIn: Boolean ->
                binding?.run {
                    emailLayout.setVisible(!isLoggedIn)
                    nameLayout.setVisible(!isLoggedIn)
                }
            }
        }

        // True while connecting: shows loading and disables all three inputs; false restores both.
        rootViewModel.lobbyState.observe(viewLifecycleOwner) { isConnecting ->
            if (isConnecting) {
                showLoading()
            } else {
                hideLoading()
            }
            binding?.let {
                it.codeLayout.isEnabled = !isConnecting
                it.emailLayout.isEnabled = !isConnecting
                it.nameLayout.isEnabled = !isConnecting
            }
        }
        // Join errors appear on the code field and lobby messages on the e-mail field; neither
        // calls hideLoading, so lobbyState alone decides the loading state.
        rootViewModel.joinErrorEvent.observeEvents(viewLifecycleOwner) { message: Int ->
            binding?.codeLayout?.setError(getString(message))
        }
        rootViewModel.lobbyEvent.observeEvents(viewLifecycleOwner) { msg: Int ->
            binding?.emailLayout?.setError(getString(msg))
        }

        removeErrorIcon()
    }

    override fun initToolbar() {
        setAlwaysShowToolbarIcon(true)
    }

    /**
     * Hands the code to the view model, which sends it back as the shortcut event observed in
     * onViewCreated.
     */
    override fun onShortcutSelected(shortcut: String) {
        joinMeetingViewModel.onShortcut(shortcut)
    }
}
