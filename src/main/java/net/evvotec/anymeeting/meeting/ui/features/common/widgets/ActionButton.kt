/*
 * A FrameLayout that inflates its label and progress views into itself and toggles them by
 * visibility. Loading and label visibility are independent, so callers hide the text themselves
 * through setTextVisible when the spinner should take its place.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import app.databinding.ActionButtonBinding

/** A button with a label and a progress indicator shown in its place while an action runs. */
class ActionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Built from the layout with this view as parent before init runs, so setLoading in init can
     * already reach the progress bar.
     */
    val binding: ActionButtonBinding = ActionButtonBinding.inflate(LayoutInflater.from(context), this)

    init {
        // Starts with the spinner hidden, whatever the layout sets.
        setLoading(false)
    }

    fun setLabel(@StringRes label: Int) {
        binding.textView.setText(label)
    }

    fun setLoading(loading: Boolean) {
        binding.progressBar.isVisible = loading
    }

    fun setTextVisible(visible: Boolean) {
        binding.textView.isVisible = visible
    }
}
