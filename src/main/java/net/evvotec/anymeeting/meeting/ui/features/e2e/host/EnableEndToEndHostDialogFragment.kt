/*
 * Runs the bottom sheet in which a meeting host turns on end-to-end encryption, moving through
 * info, key entry and success screens. The view model drives the screen through LiveData:
 * dialogState picks the layout, while isKeyValid, isLoading and keyErrorText control the apply
 * button and the error line. One-shot events trigger sharing, copying, toasts and dismissal.
 * Button clicks and the keyboard Go action both hand the current key text back to
 * onPrimaryButtonClick, so the view model alone decides the next state. onViewCreated must load
 * the colors and set up the views before it registers the observers.
 */
package net.evvotec.anymeeting.meeting.ui.features.e2e.host

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.EditorInfo
import androidx.core.view.isVisible
import androidx.core.widget.doOnTextChanged
import util.isTablet
import contextutils.showToast
import contextutils.showToastResource
import fragmentutils.isLandscape
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.DialogActionType
import net.evvotec.anymeeting.common.ui.dialog.setDialogResult
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import net.evvotec.anymeeting.extensions.android.copyToClipboard
import net.evvotec.anymeeting.extensions.android.shareText
import net.evvotec.anymeeting.extensions.livedata.observeEvent
import net.evvotec.anymeeting.extensions.ui.fadeIn
import net.evvotec.anymeeting.extensions.ui.fadeInWithAction
import net.evvotec.anymeeting.extensions.ui.setPaddingFromResources
import app.databinding.E2eeEnableHostDialogBinding as DialogE2eeEnableHostFlowBinding
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.BaseBottomSheetDialogFragment
import net.evvotec.anymeeting.meeting.ui.util.injectableFragmentViewModels
import viewutils.scrollToView

class EnableEndToEndHostDialogFragment : BaseBottomSheetDialogFragment() {

    companion object {
        /**
         * Result key sent through setDialogResult with DialogActionType.NEGATIVE when the close
         * button is tapped.
         */
        private const val KEY = "dialog_enable_e2ee"
    }

    /**
     * Nullable binding, so every access uses safe calls and does nothing when binding is null.
     */
    override val binding: DialogE2eeEnableHostFlowBinding? by FragmentViewBindingProperty(DialogE2eeEnableHostFlowBinding::inflate)

    private val viewModel: EnableEndToEndHostViewModel by injectableFragmentViewModels()

    /**
     * Replaced with the theme colors in onViewCreated before the isLoading observer is
     * registered, so updateErrorColor never reads this initial value.
     */
    private var errorColor = -65536
    /**
     * Overwritten in onViewCreated in the same way as errorColor.
     */
    private var disabledColor = -7829368

    /**
     * Applies one layout per DialogState; any state without a branch leaves the views as they are.
     */
    private fun setViewState(state: DialogState) {
        binding?.apply {
            when (state) {
                DialogState.INFO -> {
                    image.setImageResource(R.drawable.ic_end_to_end_icon_rounded_big)
                    keyInputEditText.isEnabled = true
                    actionButton.setText(R.string.dialog_e2ee_info_enable)
                    title.setText(R.string.dialog_e2ee_info_title)
                    descInfoLayout.isVisible = true
                    descEnterKey.visibility = View.INVISIBLE
                    descSuccess.visibility = View.INVISIBLE
                    descInfo1.isVisible = true
                    descInfo1.gravity = Gravity.START
                    descInfoLayout.isVisible = true
                    keyInputError.isVisible = false
                    keyInfoCopy.isVisible = false
                    // The key field stays hidden on the info screen and only appears once the
                    // state moves to ENTER_KEY.
                    keyInputEditText.isVisible = false
                    keyInputEditText.isVisible = false
                }
                DialogState.ENTER_KEY -> {
                    image.setImageResource(R.drawable.ic_end_to_end_icon_rounded_big)
                    keyInputEditText.isEnabled = true
                    actionButton.setText(R.string.label_apply)
                    title.setText(R.string.dialog_e2ee_info_title)
                    descEnterKey.gravity = getTextGravity()
                    keyInputError.isVisible = true
                    keyInfoCopy.isVisible = false
                    keyInputEditText.isVisible = true
                    keyInputEditText.fadeIn()
                    // Shrinks the info block to zero height, then shows descEnterKey with a 200 ms
                    // fade once descInfo1's fade-in action runs.
                    collapseView(descInfoLayout)
                    descInfo1.fadeInWithAction {
                        // Reads the binding again because the action runs later and the view may
                        // be gone by then.
                        binding?.descEnterKey?.isVisible = true
                        binding?.descEnterKey?.fadeIn(200L)
                    }
                }
                DialogState.SUCCESS -> {
                    // The field stays visible but locked, so the accepted key can still be read
                    // and copied.
                    keyInputEditText.isEnabled = false
                    actionButton.setText(R.string.label_share)
                    descInfoLayout.isVisible = false
                    title.setText(R.string.dialog_e2ee_enter_key_success_title)
                    image.setImageResource(R.drawable.ic_end_to_end_success_rounded_big)
                    descSuccess.gravity = getTextGravity()
                    keyInputError.isVisible = false
                    keyInfoCopy.isVisible = true
                    keyInputEditText.isVisible = true
                    // Same pattern as ENTER_KEY: the enter-key text collapses and the success text
                    // fades in from the animation's action.
                    collapseView(descEnterKey)
                    descEnterKey.fadeInWithAction {
                        binding?.descSuccess?.isVisible = true
                        binding?.descSuccess?.fadeIn(200L)
                    }
                }
                else -> Unit
            }
        }
    }

    // Animates the view's height down to zero.
    private fun collapseView(view: View) {
        // Starts from the measured height, for example 120 px, and eases it to 0 over 300 ms,
        // speeding up toward the end.
        val animator = ValueAnimator.ofInt(view.measuredHeight, 0)
        animator.addUpdateListener { valueAnimator ->
            view.layoutParams.height = valueAnimator.animatedValue as Int
            // Changing layoutParams.height has no effect until a new layout pass, so each frame
            // requests one.
            view.requestLayout()
        }
        animator.duration = 300L
        animator.interpolator = AccelerateInterpolator()
        animator.start()
    }

    /**
     * A true isLoading value paints the error line in errorColor, and false paints it in
     * disabledColor.
     */
    private fun updateErrorColor(visible: Boolean) {
        val color = if (visible) errorColor else disabledColor
        binding?.keyInputError?.setTextColor(color)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Must run before the isLoading observer below, which can fire as soon as it is
        // registered.
        errorColor = requireContext().getColor(R.color.text_error)
        disabledColor = requireContext().getColor(R.color.text_disabled)
        val isTablet = requireContext().isTablet()
        val textGravity = getTextGravity()
        binding?.apply {
            // The illustration is hidden only on a tablet in portrait, the same case in which text
            // is left-aligned and the title gets extra top padding.
            image.isVisible = !(isTablet && !isLandscape())
            title.gravity = textGravity
            descInfo1.gravity = textGravity
            descEnterKey.gravity = textGravity
            if (isTablet && !isLandscape()) {
                title.setPaddingFromResources(top = R.dimen.space_24)
            }
        }
        binding?.apply {
            closeButton.setOnClickListener {
                setDialogResult(KEY, DialogActionType.NEGATIVE) {}
                dismiss()
            }
            // The listener goes on the root of the button's own binding, not on actionButton
            // itself.
            actionButton.binding.root.setOnClickListener {
                viewModel.onPrimaryButtonClick(keyInputEditText.text.toString())
            }
            // Editing the key clears the error highlight.
            keyInputEditText.doOnTextChanged { _, _, _, _ ->
                viewModel.hideLoading()
            }
            // Only IME_ACTION_GO submits the key; returning false for other actions leaves them to
            // the default handling.
            keyInputEditText.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    viewModel.onPrimaryButtonClick(keyInputEditText.text.toString())
                    true
                } else {
                    false
                }
            }
            keyInfoCopy.setOnClickListener {
                viewModel.onCopyKey(keyInputEditText.text.toString())
            }
            // Brings the key input area into view inside the scroll view.
            scrollView.scrollToView(keyInputArea)
        }
        with(viewModel) {
            isLoading.observe(viewLifecycleOwner) { visible -> updateErrorColor(visible) }
            // The apply button is usable only while the view model reports the key as valid.
            isKeyValid.observe(viewLifecycleOwner) { enabled -> binding?.actionButton?.isEnabled = enabled }
            // Setting the text fires doOnTextChanged, which clears isLoading, so a freshly
            // generated key always starts without the error color.
            generatedKey.observe(viewLifecycleOwner) { key -> binding?.keyInputEditText?.setText(key) }
            dialogState.observe(viewLifecycleOwner) { state -> setViewState(state) }
            requestError.observeEvent(viewLifecycleOwner) { handleRequestError(it) }
            // Opens the system share flow with the key text; this is what the button triggers in
            // the SUCCESS state, where its label reads share.
            sharedKey.observeEvent(viewLifecycleOwner) { key ->
                context?.shareText(text = key)
            }
            copiedKey.observeEvent(viewLifecycleOwner) { key ->
                context?.copyToClipboard(key, key)
                context?.showToast(getString(R.string.profile_toast_copied))
            }
            // The event carries a Boolean, and only true closes the sheet.
            dismissEvent.observeEvent(viewLifecycleOwner) {
                if (it) {
                    dismiss()
                }
            }
            keyErrorText.observe(viewLifecycleOwner) { text -> binding?.keyInputError?.text = text }
            // The event carries a string resource id, not text.
            toastMessage.observeEvent(viewLifecycleOwner) { messageId: Int ->
                context?.showToastResource(messageId)
            }
        }
    }

    /**
     * Returns START on a tablet in portrait and CENTER_HORIZONTAL in every other case;
     * setViewState calls it again so the text views match the current orientation.
     */
    private fun getTextGravity(): Int {
        return if (context.isTablet() && !isLandscape()) Gravity.START else Gravity.CENTER_HORIZONTAL
    }
}
