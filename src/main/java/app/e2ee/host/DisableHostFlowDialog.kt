/*
 * Bottom-sheet dialog for turning off end-to-end encryption as host. It lays out its views by
 * orientation, routes four buttons to view-model actions, and observes view-model state and
 * one-shot events. Those updates cover the loading spinner, the key text, clipboard copy, sharing
 * and toasts. The observer on endToEndEnabled closes the dialog with a POSITIVE result once that
 * value turns false. The helper methods below are the targets of those listeners and observers.
 */
package app.e2ee.host

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.view.isVisible
import net.evvotec.anymeeting.meeting.ui.util.injectableFragmentViewModels
import app.common.extensions.isInMultiWindow
import app.livedata3.observeEvents
import app.navigation.ClipboardUtils
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.BaseBottomSheetDialogFragment as BaseBindingDialogFragment
import app.ui.helpers.showShadowForViewOnScroll as attachShadowListeners
import app.ui.helpers.applyTopPadding
import app.flow.ToastUtils
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.DialogActionType
import net.evvotec.anymeeting.common.ui.dialog.setDialogResult
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.databinding.E2eeDisableHostDialogBinding as DialogE2eeDisableHostFlowBinding

class DisableHostFlowDialog : BaseBindingDialogFragment() {

    /**
     * Every button action and every observed value below goes through this view model.
     */
    private val viewModel: DisableEndToEndHostViewModel by injectableFragmentViewModels()

    /**
     * Declared nullable, so each access below uses ?. and does nothing when no binding is present.
     */
    override val binding: DialogE2eeDisableHostFlowBinding? by FragmentViewBindingProperty(DialogE2eeDisableHostFlowBinding::inflate)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The enter-key layout applies only when start-aligned and the extra check returns false;
        // it controls image, gravity and padding together.
        val enterKey =
            ToastUtils.isLandscape(requireContext()) && !isInMultiWindow()

        // In landscape outside multi-window, the image is shown, title and description align to
        // start, and the title gets space_24 top padding. Otherwise the image is hidden, the text
        // is centred and the padding is left as it is.
        binding?.run {
            image.isVisible = enterKey

            title.gravity =
                if (enterKey) Gravity.START else Gravity.CENTER_HORIZONTAL

            // Copies the title's gravity, so this must run after the title gravity is set.
            desc.gravity = title.gravity

            desc.setText(R.string.dialog_e2ee_disable_desc)

            if (enterKey)
                title.applyTopPadding(R.dimen.space_24)
        }

        binding?.run {
            // Action 0 sends the NEGATIVE result and dismisses.
            btnClose.setOnClickListener(
                DisableDialogClickListener(this@DisableHostFlowDialog, 0)
            )

            // The click goes to the root of btnDisable's inner binding. onLoadingChanged swaps
            // this button between spinner and label.
            btnDisable.binding.root.setOnClickListener {
                onKeepClicked()
            }

            // Starts a copy. The key comes back through copyKeyEvent, which is handled below.
            btnCopy.setOnClickListener {
                onConfirmClicked()
            }

            // Action 1 goes to onCancelClicked, which shares the key.
            btnShare.setOnClickListener(
                DisableDialogClickListener(this@DisableHostFlowDialog, 1)
            )

            scrollView.attachShadowListeners(
                keyArea
            )
        }

        // All observers are tied to viewLifecycleOwner, so they follow the dialog's view rather
        // than the fragment.
        with(viewModel) {
            loading.observe(viewLifecycleOwner, ::onLoadingChanged)

            errorState.observeEvents(viewLifecycleOwner) {
                onError(it)
            }

            // Skipped when the fragment has no context. A null key is shared as an empty string.
            shareKeyEvent.observeEvents(viewLifecycleOwner) { key ->
                context?.let {
                    ClipboardUtils.shareText(it, text = key.orEmpty())
                }
            }

            key.observe(viewLifecycleOwner, ::setTitleText)

            // Each emitted value goes to onDisableCompleted. Only false closes the dialog.
            endToEndEnabled.observe(
                viewLifecycleOwner,
                ::onDisableCompleted
            )

            copyKeyEvent.observeEvents(viewLifecycleOwner) { key ->
                context?.let {
                    // The key is passed both as the clip label and as the copied text, and a null
                    // key becomes an empty string. The toast follows only if a context is still
                    // present.
                    ClipboardUtils.copyToClipboard(it, key.orEmpty(), key.orEmpty())
                }
                context?.let {
                    ToastUtils.showToast(
                        it,
                        getString(R.string.profile_toast_copied)
                    )
                }
            }

            errorMessageId.observeEvents(viewLifecycleOwner) { messageId ->
                context?.let {
                    // A null message id shows nothing.
                    messageId?.let { id -> ToastUtils.showToast(it, id) }
                }
            }
        }
    }

    /**
     * A true value does nothing. A false value calls retry on the view model, posts POSITIVE under
     * the same key the close button uses, and dismisses. So a close ends NEGATIVE while a
     * completed disable ends POSITIVE.
     */
    fun onDisableCompleted(completed: Boolean) {
        if (!completed) {
            viewModel.retry()

            setDialogResult(
                "dialog_disable_e2ee",
                DialogActionType.POSITIVE,
                PositiveResultInitializer
            )

            dismiss()
        }
    }

    fun setTitleText(key: String?) {
        binding?.keyEditText?.setText(key)
    }

    /**
     * Example: loading=true shows the spinner and hides the label. false reverses both.
     */
    internal fun onLoadingChanged(loading: Boolean) {
        binding?.btnDisable?.run {
            setLoading(loading)
            setTextVisible(!loading)
        }
    }

    /**
     * Called by btnCopy.
     */
    fun onConfirmClicked() {
        viewModel.copyKey()
    }

    /**
     * Called by btnDisable. Completion arrives through endToEndEnabled.
     */
    fun onKeepClicked() {
        viewModel.disableE2EE()
    }

    /**
     * Reached through action 1 on btnShare.
     */
    fun onCancelClicked() {
        viewModel.shareKey()
    }

    companion object
}
