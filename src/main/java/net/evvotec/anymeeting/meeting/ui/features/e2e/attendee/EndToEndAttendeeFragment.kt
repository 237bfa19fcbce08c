/*
 * A screen where a meeting attendee types a key that goes to the view model's submitKey, either
 * from the submit button or from the keyboard's Go action. The back press and the leave button
 * both call leaveMeeting. The view model drives the screen through LiveData: processing shows the
 * button's spinner, invalidKey shows the error text and inputEnabled locks the field. Messages
 * appear as toasts, and an encryptionState event closes the screen. Every edit clears the
 * invalid-key flag, so the error text hides once the key changes.
 */
package net.evvotec.anymeeting.meeting.ui.features.e2e.attendee

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.createViewModelLazy
import app.databinding.EndToEndAttendeeFragmentBinding
import app.ui.helpers.showShadowForViewOnScroll
import app.livedata3.observeEvents
import app.navigation.findNavControllerForFragment
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.BaseFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.flow.ToastUtils
import ui.DefaultFactoryProducer
import ui.FragmentProducer
import ui.SharedFactoryProducer
import ui.ViewModelStoreProducer

class EndToEndAttendeeFragment : BaseFragment() {

    override val binding: EndToEndAttendeeFragmentBinding? by FragmentViewBindingProperty(EndToEndAttendeeFragmentBinding::inflate)

    /**
     * The view model uses SharedFactoryProducer.instance when it is non-null and a
     * DefaultFactoryProducer for this fragment otherwise. It is created lazily on first access.
     */
    private val viewModel by run {
        val fragmentProducer = FragmentProducer(this)
        createViewModelLazy(
                EndToEndAttendeeViewModel::class,
                ViewModelStoreProducer(fragmentProducer),
                SharedFactoryProducer.instance ?: DefaultFactoryProducer(fragmentProducer, this))
    }

    override fun onResume() {
        super.onResume()
        // The callback is tied to viewLifecycleOwner, so it is removed when the view is destroyed.
        // While it is active, Back leaves the meeting instead of navigating back.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                viewModel.leaveMeeting()
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            leaveMeeting.setOnClickListener(::onActionClicked)
            infoScrollView.let { scroller ->
                scroller.showShadowForViewOnScroll(inputArea)
            }
            submitButton.binding.root.setOnClickListener { submitKeyInput(this@apply, it) }
            keyInput.run {
                addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(editable: Editable?) {
                        viewModel.clearInvalidKey()
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                        //nothing
                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        //nothing
                    }

                })
                setOnEditorActionListener { textView, actionId, event ->
                    this@EndToEndAttendeeFragment.onEditorAction(this@apply, textView, actionId, event)
                }
            }
        }
        viewModel.processing.observe(viewLifecycleOwner) { updateLoading(it) }
        viewModel.invalidKey.observe(viewLifecycleOwner) { updateVisibility(it) }
        viewModel.inputEnabled.observe(viewLifecycleOwner) { updateEnabled(it) }
        // The event payload is ignored. popBackStack with inclusive true removes
        // endToEndAttendeeFragment itself and anything above it, and nothing happens if no nav
        // controller is found.
        viewModel.encryptionState.observeEvents(viewLifecycleOwner) { _ ->
            findNavControllerForFragment()?.let { controller ->
                controller.popBackStack(R.id.endToEndAttendeeFragment, true)
            }
        }
        viewModel.messages.observeEvents(viewLifecycleOwner) { message ->
            context?.let { ToastUtils.showToast(it, message) }
        }
        // Errors go straight back to the view model's handleSubmitError, and the fragment shows
        // nothing for them itself.
        viewModel.errors.observeEvents(viewLifecycleOwner, viewModel::handleSubmitError)
    }

    fun updateVisibility(visible: Boolean) {
        binding?.inputKeyError?.let {
            it.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * The button text is hidden while loading so that only the spinner shows.
     */
    fun updateLoading(loading: Boolean) {
        binding?.submitButton?.let { button ->
            button.setLoading(loading)
            button.setTextVisible(!loading)
        }
    }

    internal fun updateEnabled(enabled: Boolean) {
        binding?.keyInput?.let { inputField ->
            inputField.isEnabled  = enabled
        }
    }

    internal fun submitKeyInput(binding: EndToEndAttendeeFragmentBinding, ignored: View) {
        viewModel.submitKey(binding.keyInput.text.toString())
    }

    /**
     * Only IME_ACTION_GO submits the key and returns true. Other actions return false, so the
     * editor's default handling still runs.
     */
    fun onEditorAction(binding: EndToEndAttendeeFragmentBinding, view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            viewModel.submitKey(binding.keyInput.text.toString())
            return true
        }
        return false
    }

    fun onActionClicked(view: View) {
        viewModel.leaveMeeting()
    }
}
