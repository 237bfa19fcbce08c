/*
 * Runs the send-feedback screen, where the user picks a feedback type with chips and writes a
 * description, then sends it from the toolbar. The chip selection goes to the view model's
 * feedbackType LiveData. Its observer then checks the matching chip and shows that type's hint.
 * Each text edit pushes the full description to the view model and turns the send menu item on or
 * off, depending on whether the text is blank. A tap on send passes the hosting activity to the
 * view model, which builds the email.
 */
package net.evvotec.anymeeting.ui.features.settings.features.sendfeedback

import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.viewModels
import dagger.hilt.android.AndroidEntryPoint
import helpers.applyKeyboardInsets
import net.evvotec.anymeeting.domain.model.feedback.FeedbackType
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.bindings.screens.FragmentSendFeedbackBinding
import net.evvotec.logger.Analytics

@AndroidEntryPoint
class SendFeedbackFragment :
    Hilt_SendFeedbackFragment() {
    override val analyticScreenName = "send_feedback"

    private val viewModel by viewModels<SendFeedbackViewModel>()

    /**
     * Set only in onCreateOptionsMenu, so text edits made before the menu exists skip the enable
     * toggle.
     */
    private var sendFeedbackItem: MenuItem? = null

    /**
     * Elapsed-realtime timestamp of the last accepted send tap; it starts at 0, so the first tap
     * passes once the device has been up more than 1.5 seconds.
     */
    private var lastSendClickTime = 0L

    override fun initToolbar() {
        setToolbarTitleVisibility(true)
        setToolbarIcon(R.drawable.ic_toolbar_close)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.send_feedback, menu)
        sendFeedbackItem = menu.findItem(R.id.send_feedback_item)
        sendFeedbackItem?.let {

            // Initial state follows the current text, so restored text made only of spaces still
            // leaves send disabled; this line assumes the binding exists when the menu is built.
            it.isEnabled = !binding!!.descriptionEditText.text.isBlank()
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.send_feedback_item -> {
                // Ignore repeated taps within 1.5 seconds
                if (SystemClock.elapsedRealtime() - lastSendClickTime > 1500) {
                    // Nothing is sent while the fragment is detached from its activity; the
                    // activity serves as the Context for strings and the email intent.
                    activity?.let(viewModel::sendLogs)
                    Analytics.logButtonEvent("send feedback")
                    lastSendClickTime = SystemClock.elapsedRealtime()
                }

                // The send item's tap counts as handled even when the debounce drops it.
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Chip and hint both follow the LiveData, so after recreation the stored type re-checks
        // its chip.
        viewModel.feedbackType.observe(viewLifecycleOwner) { feedbackType ->
            binding?.feedbackTypeChipGroup?.check(toChipId(feedbackType))
            binding?.feedbackTypeHint?.text = getFeedbackTypeHint(feedbackType)
        }

        binding?.run {
            // Any reported id other than the three chips makes getFeedbackType throw.
            feedbackTypeChipGroup.setOnCheckedChangeListener { _, chipId ->
                viewModel.setFeedbackType(getFeedbackType(chipId))
            }

            descriptionEditText.applyKeyboardInsets()
            descriptionEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    i: Int,
                    i2: Int,
                    i3: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    i: Int,
                    i2: Int,
                    i3: Int,
                ) {
                }

                // Blank means empty or whitespace only; such text disables send, while the raw
                // text is still stored.
                override fun afterTextChanged(editable: Editable?) {
                    val text = editable.toString()
                    viewModel.setDescription(text)
                    sendFeedbackItem?.let {
                        it.isEnabled = !descriptionEditText.text.isBlank()
                    }
                }
            })
        }
    }

    override val binding: FragmentSendFeedbackBinding? by FragmentViewBindingProperty(FragmentSendFeedbackBinding::inflate)

    /**
     * Inverse of toChipId; an unknown chip id throws IllegalArgumentException.
     */
    private fun getFeedbackType(@IdRes chipId: Int): FeedbackType {
        return when (chipId) {
                R.id.problemChip -> FeedbackType.PROBLEM
            R.id.ideaChip -> FeedbackType.IDEA
            R.id.otherChip -> FeedbackType.OTHER
            else -> throw IllegalArgumentException(
                "Illegal chip id"
            )
        }
    }

    private fun getFeedbackTypeHint(feedbackType: FeedbackType): String {
        return when (feedbackType) {
            FeedbackType.PROBLEM -> getString(R.string.send_feedback_type_problem_hint)
            FeedbackType.IDEA -> getString(R.string.send_feedback_type_idea_hint)
            FeedbackType.OTHER -> getString(R.string.send_feedback_type_other_hint)
        }
    }

    /**
     * The exhaustive when over the enum means a new FeedbackType constant must get a branch here
     * and in getFeedbackTypeHint.
     */
    private fun toChipId(feedbackType: FeedbackType): Int {
        return when (feedbackType) {
            FeedbackType.PROBLEM -> R.id.problemChip
            FeedbackType.IDEA -> R.id.ideaChip
            FeedbackType.OTHER -> R.id.otherChip
        }
    }
}
