/*
 * Compound widget pairing a titled switch with a subtitle line, with both texts settable from XML
 * attributes or from code. Tapping the subtitle clicks the switch, so it toggles as if touched
 * directly.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.LinearLayout
import app.databinding.TwoLinesSwitchBinding
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.extensions.ui.bindCheckedChangeListener

class TwoLinesSwitch : LinearLayout {

    /**
     * Property initializers run before the constructor body, so the inflated children already
     * exist when the XML attributes are applied.
     */
    private val binding = TwoLinesSwitchBinding.inflate(LayoutInflater.from(context), this)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
    ) {
        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.TwoLinesSwitch, 0, 0)

        // Texts are set only when the attribute is present, leaving the layout's defaults
        // otherwise; a null string becomes empty.
        if (styledAttributes.hasValue(R.styleable.TwoLinesSwitch_tls_title)) {
            binding.titleSwitch.text = styledAttributes.getString(R.styleable.TwoLinesSwitch_tls_title).orEmpty()
        }

        if (styledAttributes.hasValue(R.styleable.TwoLinesSwitch_tls_subtitle)) {
            binding.subtitle.text = styledAttributes.getString(R.styleable.TwoLinesSwitch_tls_subtitle).orEmpty()
        }

        // The typed array has to be recycled once reading is done.
        styledAttributes.recycle()

        // Tapping the subtitle toggles the switch
        binding.subtitle.setOnClickListener { binding.titleSwitch.performClick() }
    }

    fun isChecked(): Boolean = binding.titleSwitch.isChecked

    fun setChecked(value: Boolean) {
        binding.titleSwitch.isChecked = value
    }

    fun setTitle(value: String) {
        binding.titleSwitch.text = value
    }

    fun setSubtitle(value: String) {
        binding.subtitle.text = value
    }

    /**
     * The listener is handed to bindCheckedChangeListener on the inner switch, not set on this
     * layout.
     */
    fun setOnUserCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener) {
        binding.titleSwitch.bindCheckedChangeListener(listener)
    }
}
