/*
 * Wraps a search field, a clear button and a close button in one toolbar view. Each edit of the
 * field is passed as a String to the text-changed callback and also shows or hides the clear
 * button. The clear button empties the field, which sends a final empty string through that same
 * path. The close button only forwards to the close callback. Both callbacks live in nullable
 * fields, so events that arrive before a callback is set are dropped, and passing null detaches
 * it.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import app.databinding.ToolbarSearchBinding
import app.ui.click.FunctionTouchListener

class SearchToolbar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Inflated with this view as parent inside the property initializer, so the child views exist
     * before the init block wires them.
     */
    val binding = ToolbarSearchBinding.inflate(LayoutInflater.from(context), this)

    private var textChangedListener: ((String) -> Unit)? = null
    private var closeListener: (() -> Unit)? = null

    init {
        binding.recipientFilter.addTextChangedListener(object : TextWatcher {

            // Runs after every edit, including programmatic ones such as the clear button's reset;
            // the clear button is shown only while there is text.
            override fun afterTextChanged(editable: Editable?) {
                val text = editable.toString()
                textChangedListener?.invoke(text)

                binding.clearButton.visibility = if (text.isNotEmpty()) VISIBLE else GONE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // Setting null text fires afterTextChanged, which reports "" to the listener and hides
        // this button.
        binding.clearButton.setOnClickListener { binding.recipientFilter.text = null }

        binding.closeBackdropButton.setOnClickListener { closeListener?.invoke() }
    }

    fun setCloseBackdropVisible(isVisible: Boolean) {
        binding.closeBackdropButton.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setTextChangedListener(listener: ((String) -> Unit)?) {
        textChangedListener = listener
    }

    fun setCloseListener(listener: (() -> Unit)?) {
        closeListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setRecipientTouchListener(onTouch: (View, MotionEvent) -> Boolean) {
        // The view and event are asserted non-null with !!, so a null from the wrapper would throw
        // instead of reaching onTouch.
        binding.recipientFilter.setOnTouchListener(FunctionTouchListener { view, event -> onTouch(view!!, event!!) })
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
