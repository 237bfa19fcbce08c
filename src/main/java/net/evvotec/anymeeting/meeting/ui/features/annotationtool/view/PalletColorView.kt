/*
 * A single palette swatch: a circle tinted to a given color, plus a ring that marks it as
 * selected.
 */
package net.evvotec.anymeeting.meeting.ui.features.annotationtool.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import app.databinding.PalletColorBinding

class PalletColorView : ConstraintLayout {

    private val binding = PalletColorBinding.inflate(LayoutInflater.from(context), this)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
    )

    fun setColor(@ColorInt color: Int) {
        // SRC_ATOP draws the color only where the circle's background is already opaque, so the
        // swatch keeps the drawable's shape.
        binding.circle.background.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    fun setRingVisible(visible: Boolean) {
        // PalletLayout turns the ring on for at most one swatch at a time.
        binding.ring.isVisible = visible
    }
}
