/*
 * Wraps a close button and a PalletLayout behind one externally set listener. It registers itself
 * as the palette's selection listener and relays color picks, along with close clicks, to that
 * listener.
 */
package net.evvotec.anymeeting.meeting.ui.features.annotationtool.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.databinding.AnnotationLayoutBinding
import app.annotation.PaletteListener as AnnotationListener
import app.annotation.PalletSelectionListener as OnColorSelectedListener

class AnnotationLayout : ConstraintLayout, OnColorSelectedListener {

    private val binding = AnnotationLayoutBinding.inflate(LayoutInflater.from(context), this)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
    )

    /**
     * Only one listener is kept, and a later set replaces it. Clicks and selections that arrive
     * before it is set are dropped.
     */
    private var colorListener: AnnotationListener? = null

    init {
        binding.apply {
            pencilCloseButton.setOnClickListener { colorListener?.onClosePallet() }
            // The palette reports selections back here, and they are forwarded through
            // onColorSelected below.
            palletLayout.setListener(this@AnnotationLayout)
        }
    }

    fun selectColor(color: Int) {
        // Selecting through the palette also fires its selection callback, so a programmatic
        // selection reaches colorListener too.
        binding.palletLayout.selectColor(color)
    }

    fun setColorListener(colorListener: AnnotationListener) {
        this.colorListener = colorListener
    }

    override fun onColorSelected(color: Int) {
        colorListener?.onColorSelected(color)
    }


    fun setPalette(colors: List<Int>) {
        // Makes the palette rebuild its color views, which discards any ring shown for the
        // previous selection.
        binding.palletLayout.setColors(colors)
    }
}
