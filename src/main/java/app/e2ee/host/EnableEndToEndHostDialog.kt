/*
 * Bottom-sheet dialog that takes the host through enabling end-to-end encryption, in the states
 * INFO, ENTER_KEY and SUCCESS. onViewCreated resolves colors and the tablet layout, then attaches
 * helper listeners that receive the dialog and often the binding so they can call back into its
 * methods. It also subscribes to the view model's LiveData. StateObserver maps busy to the next
 * button's loading state and inputEnabled to the key input. User actions pass the key input's
 * current text to viewModel.onPrimaryAction or onCopyKey. applyState reshapes the views for each
 * state and uses height and fade animations for the transitions.
 */
package app.e2ee.host

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.EditorInfo
import net.evvotec.anymeeting.meeting.ui.util.injectableFragmentViewModels
import app.common.extensions.applyTo
import app.common.extensions.isInMultiWindow
import util.isTablet
import app.flow.showToast
import app.livedata3.observeEvents
import app.navigation.ClipboardUtils
import app.home.ui.ClickHandler
import app.home.ui.MultiArgClickListener
import app.text2.ResourceText
import net.evvotec.anymeeting.meeting.ui.features.common.widgets.BaseBottomSheetDialogFragment as BaseBindingDialogFragment
import app.ui.helpers.applyTopPadding
import app.ui.helpers.showShadowForViewOnScroll as attachShadowListeners
import app.ui.helpers.fadeIn
import app.ui.helpers.fadeOut
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.calendar.ui.fragment.CalendarClickListener
import net.evvotec.anymeeting.calendar.ui.fragment.schedule.DelegatingObserver
import net.evvotec.anymeeting.common.ui.DialogActionType
import net.evvotec.anymeeting.common.ui.dialog.setDialogResult
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.databinding.E2eeEnableHostDialogBinding as DialogE2eeEnableHostFlowBinding
import net.evvotec.anymeeting.meeting.ui.features.e2e.attendee.AttendeeEditorActionListener

class EnableEndToEndHostDialog : BaseBindingDialogFragment() {
    /**
     * The binding is nullable and every access below uses safe calls, so UI updates that arrive
     * without a view are skipped.
     */
    public override val binding: DialogE2eeEnableHostFlowBinding? by FragmentViewBindingProperty(DialogE2eeEnableHostFlowBinding::inflate)
    internal val viewModel: EnableEndToEndHostViewModel by injectableFragmentViewModels()
    /**
     * These defaults apply only until onViewCreated resolves the themed colors that
     * applyErrorTextColor switches between.
     */
    private var errorColor: Int = Color.RED
    private var hintColor: Int = Color.GRAY


    /**
     * Collapses the view from its measured height to 0 over 300 ms. HeightAnimatorListener writes
     * each value into layoutParams.height, so a 120 px view shrinks to 0 but stays in the layout.
     * No completion callback is passed.
     */
    private fun animateHeight(view: View) {
        val animator = ValueAnimator.ofInt(view.measuredHeight, 0)
        animator.addUpdateListener(HeightAnimatorListener(view, 0, null))
        animator.duration = 300
        animator.interpolator = AccelerateInterpolator()
        animator.start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Colors are resolved here because requireContext needs the fragment to be attached.
        errorColor = requireContext().getColor(R.color.error)
        hintColor = requireContext().getColor(R.color.end_to_end_input_additional_hint)
        // On a tablet that is not in multi-window mode, the image is hidden, texts are
        // start-aligned and the title gets extra top padding. Otherwise the image is shown and
        // texts are centered.
        val tablet = isTablet(requireContext())
        val textGravity = getTextGravity()

        binding?.run {
            image.setVisibility(if (tablet && !this@EnableEndToEndHostDialog.isInMultiWindow()) View.GONE else View.VISIBLE)
            title.setGravity(textGravity)
            descInfo1.setGravity(textGravity)
            descEnterKey.setGravity(textGravity)
            if (tablet && !this@EnableEndToEndHostDialog.isInMultiWindow()) {
                title.applyTopPadding(R.dimen.space_24)
            }
        }

        binding?.run {
            btnClose.setOnClickListener(CalendarClickListener(this@EnableEndToEndHostDialog, 9))
            btnNext.binding.root.setOnClickListener(MultiArgClickListener(this@EnableEndToEndHostDialog, this, 7))
            keyInputEditText.addTextChangedListener(InputTextWatcher(this@EnableEndToEndHostDialog))
            keyInputEditText.setOnEditorActionListener(AttendeeEditorActionListener(this@EnableEndToEndHostDialog, this, 1))
            keyInfoCopy.setOnClickListener(ClickHandler(this@EnableEndToEndHostDialog, this, 7))
            scrollView.attachShadowListeners(keyInputArea)
        }

        val hostDialog = this@EnableEndToEndHostDialog

        // Type 0 makes busy drive the next button's loading spinner and hide its label. Type 1
        // makes inputEnabled drive keyInputEditText.isEnabled.
        viewModel.busy.observe(viewLifecycleOwner, StateObserver(hostDialog, 0))
        viewModel.progressVisible.observe(viewLifecycleOwner, DialogEventObserver(hostDialog, 0))
        viewModel.hintState.observe(viewLifecycleOwner, DelegatingObserver(hostDialog, 25))
        viewModel.inputEnabled.observe(viewLifecycleOwner, StateObserver(hostDialog, 1))

        // Error events go back to the view model, not to the screen. Visible messages come later
        // through errorMessageRes.
        viewModel.errorEvents.observeEvents(viewLifecycleOwner) {
            viewModel.onError(it)
        }
        // The context?.let calls skip sharing, copying and toasts when the fragment has no
        // context.
        viewModel.shareEvents.observeEvents(viewLifecycleOwner) { value ->
            context?.let { ctx ->
                ClipboardUtils.shareText(ctx, text = value)
            }
        }
        viewModel.copyEvents.observeEvents(viewLifecycleOwner) { text ->
            context?.let { ctx -> ClipboardUtils.copyToClipboard(ctx, text, text) }
            context?.let { ctx -> showToast(ctx, getString(R.string.profile_toast_copied)) }
        }
        // A false value is ignored, so only a true event dismisses the dialog.
        viewModel.closeEvents.observeEvents(viewLifecycleOwner) { shouldClose ->
            if (shouldClose) dismiss()
        }
        viewModel.state.observe(viewLifecycleOwner, DialogEventObserver(hostDialog, 1))
        viewModel.errorMessageRes.observeEvents(viewLifecycleOwner) { resId ->
            context?.let { ctx -> showToast(ctx, resId) }
        }
    }

    /**
     * Uses the same tablet and multi-window rule as onViewCreated, so applyState keeps the
     * alignment chosen at creation.
     */
    private fun getTextGravity(): Int =
        if (isTablet(context) && !this@EnableEndToEndHostDialog.isInMultiWindow()) Gravity.START else Gravity.CENTER_HORIZONTAL

    /**
     * Only IME_ACTION_GO submits the key and consumes the action. Other actions return false and
     * keep their default handling.
     */
    fun onEditorAction(binding: DialogE2eeEnableHostFlowBinding, actionId: Int): Boolean =
        if (actionId == EditorInfo.IME_ACTION_GO) {
            viewModel.onPrimaryAction(binding.keyInputEditText.text.toString())
            true
        } else false

    /**
     * Reports a NEGATIVE result under "dialog_enable_e2ee" before dismissing, with nothing added
     * in the lambda.
     */
    fun onCancel() {
        setDialogResult("dialog_enable_e2ee", DialogActionType.NEGATIVE) {}
        dismiss()
    }

    /**
     * Submits the key the same way as the GO editor action, using the input's current text.
     */
    internal fun submitKey(binding: DialogE2eeEnableHostFlowBinding) {
        viewModel.onPrimaryAction(binding.keyInputEditText.text.toString())
    }

    /**
     * Passes the current input to onCopyKey. The actual copy and its toast happen when copyEvents
     * fires.
     */
    fun saveKey(binding: DialogE2eeEnableHostFlowBinding) {
        viewModel.onCopyKey(binding.keyInputEditText.text.toString())
    }

    /**
     * keyInputError serves as both hint and error line. Its text and color are set separately
     * through this method and applyErrorTextColor.
     */
    internal fun setErrorText(text: ResourceText) {
        binding?.keyInputError?.let { applyTo(it, text) }
    }

    /**
     * true selects errorColor and false selects hintColor.
     */
    internal fun applyErrorTextColor(visible: Boolean) {
        val color = if (visible) errorColor else hintColor
        binding?.keyInputError?.setTextColor(color)
    }

    internal fun applyState(state: E2eeHostState) {
        binding?.run {
            when (state) {
                // The info layout is shown and the key input, error line and copy button are
                // hidden, so no key can be typed in this state.
                E2eeHostState.INFO -> {
                    image.setImageResource(R.drawable.ic_end_to_end_icon_rounded_big)
                    keyInputEditText.setEnabled(true)
                    btnNext.setLabel(R.string.dialog_e2ee_info_enable)
                    title.setText(R.string.dialog_e2ee_info_title)
                    descInfoLayout.setVisibility(View.VISIBLE)
                    descEnterKey.setVisibility(View.INVISIBLE)
                    descSuccess.setVisibility(View.INVISIBLE)
                    descInfo1.setVisibility(View.VISIBLE)
                    descInfo1.setGravity(Gravity.START)
                    descInfoLayout.setVisibility(View.VISIBLE)
                    keyInputError.setVisibility(View.GONE)
                    keyInfoCopy.setVisibility(View.GONE)
                    keyInputEditText.setVisibility(View.GONE)
                    keyInputEditText.setVisibility(View.GONE)
                }

                // The info block collapses while descInfo1 fades out and the input fades in.
                // ShowHintAction is passed as the fade-out callback.
                E2eeHostState.ENTER_KEY -> {
                    image.setImageResource(R.drawable.ic_end_to_end_icon_rounded_big)
                    keyInputEditText.setEnabled(true)
                    btnNext.setLabel(R.string.label_apply)
                    title.setText(R.string.dialog_e2ee_info_title)
                    descEnterKey.setGravity(getTextGravity())
                    keyInputError.setVisibility(View.VISIBLE)
                    keyInfoCopy.setVisibility(View.GONE)
                    keyInputEditText.setVisibility(View.VISIBLE)
                    keyInputEditText.fadeIn()
                    animateHeight(descInfoLayout)
                    descInfo1.fadeOut(callback = ShowHintAction(this@EnableEndToEndHostDialog))
                }

                // The input is disabled but kept visible so the key can be read and copied, and
                // the button switches to Share. descEnterKey collapses and fades out, with
                // ShowSubtitleAction as its callback.
                E2eeHostState.SUCCESS -> {
                    keyInputEditText.setEnabled(false)
                    btnNext.setLabel(R.string.label_share)
                    descInfoLayout.setVisibility(View.GONE)
                    title.setText(R.string.dialog_e2ee_enter_key_success_title)
                    image.setImageResource(R.drawable.ic_end_to_end_success_rounded_big)
                    descSuccess.setGravity(getTextGravity())
                    keyInputError.setVisibility(View.GONE)
                    keyInfoCopy.setVisibility(View.VISIBLE)
                    keyInputEditText.setVisibility(View.VISIBLE)
                    animateHeight(descEnterKey)
                    descEnterKey.fadeOut(callback = ShowSubtitleAction(this@EnableEndToEndHostDialog))
                }
            }
        }
    }

    companion object
}
