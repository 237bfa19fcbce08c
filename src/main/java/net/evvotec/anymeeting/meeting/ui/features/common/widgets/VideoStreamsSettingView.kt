/*
 * A numeric stepper made of minus and plus buttons around an editable factor field. The buttons
 * first clear focus, then parse the current text, step it within 0 to 999, report the result to
 * the listener and finally write it back. Because focus is cleared first, a value just typed into
 * the field is reported through the focus listener before the stepped value is. Typed values are
 * reported only when the field loses focus, and they are not clamped. setFactor writes text
 * without notifying anyone.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.widgets

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.databinding.MultiplyVideoStreamsBinding
import app.ui.helpers.FocusChangeListener

class VideoStreamsSettingView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    private val binding = MultiplyVideoStreamsBinding.inflate(LayoutInflater.from(context), this)

    private var factorChangeListener: ((Int) -> Unit)? = null

    init {
        binding.multiplyVideoFactor.setText("0")

        binding.minusImage.setOnClickListener { onDecrementClicked() }
        binding.plusImage.setOnClickListener { onIncrementClicked() }

        // On focus loss, non-empty all-digit text is reported; empty text is reset to "0" whatever
        // the focus state.
        binding.multiplyVideoFactor.setOnFocusChangeListener(FocusChangeListener { hasFocus ->
            val text = binding.multiplyVideoFactor.text.toString()
            if (!hasFocus && text.isNotEmpty() && TextUtils.isDigitsOnly(text)) {
                factorChangeListener?.invoke(text.toInt())
            }
            if (text.isEmpty()) {
                binding.multiplyVideoFactor.setText("0")
            }
        })
    }

    internal fun onIncrementClicked() {
        binding.multiplyVideoFactor.clearFocus()
        val text = binding.multiplyVideoFactor.text.toString()
        if (text.isNotEmpty() && TextUtils.isDigitsOnly(text)) {
            // Example: "999" becomes 1000, is capped to 999, and the listener still receives 999.
            var next = Integer.parseInt(text) + 1
            if (next > 999) next = 999
            factorChangeListener?.invoke(next)
            binding.multiplyVideoFactor.setText(next.toString())
        }
    }

    internal fun onDecrementClicked() {
        binding.multiplyVideoFactor.clearFocus()
        val text = binding.multiplyVideoFactor.text.toString()
        if (text.isNotEmpty() && TextUtils.isDigitsOnly(text)) {
            // Example: "0" becomes -1, is raised to 0, and the listener still receives 0.
            var next = Integer.parseInt(text) - 1
            if (next < 0) next = 0
            factorChangeListener?.invoke(next)
            binding.multiplyVideoFactor.setText(next.toString())
        }
    }

    fun setFactorChangeListener(listener: ((Int) -> Unit)?) {
        factorChangeListener = listener
    }

    /**
     * Takes any string and bypasses the listener; a later step or focus loss validates it.
     */
    fun setFactor(factor: String) {
        binding.multiplyVideoFactor.setText(factor)
    }
}
