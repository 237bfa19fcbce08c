/*
 * Lets the image tint be switched off and on again without losing it. While the tint is off, a
 * tint set from outside is held aside and applied when the tint is turned back on. Changing the
 * counter colour redraws the view. paintWithColor gives subclasses one shared anti-aliased Paint,
 * recoloured on each call.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view with a counter background colour and a switchable image tint: TabImageView draws its
 * alert dot on it, in the counter colour, with the tint off while the alert shows.
 */
open class CounterImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * One Paint is reused for every call. paintWithColor changes its colour in place, so a caller
     * must not hold it across colours.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** The tint set while hasTint is off, put on when it is turned on again. */
    private var keptTint: ColorStateList? = null
    private var tintOff = false

    /**
     * Zero is fully transparent. Every change redraws the view.
     */
    var counterBackgroundColor: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    var hasTint: Boolean
        get() = !tintOff
        set(value) {
            // Setting the current state does nothing. For example, hasTint = true while the tint
            // is on returns here, so keptTint is not overwritten.
            if (tintOff != value) return
            tintOff = !value
            if (value) {
                super.setImageTintList(keptTint)
            } else {
                // The tint now showing is kept before it is cleared, so turning the tint on
                // restores it.
                keptTint = imageTintList
                super.setImageTintList(null)
            }
        }

    override fun setImageTintList(tint: ColorStateList?) {
        // While the tint is off, a new tint only replaces the kept one and appears once hasTint
        // turns true.
        if (tintOff) keptTint = tint else super.setImageTintList(tint)
    }

    protected fun paintWithColor(color: Int): Paint = paint.apply { this.color = color }
}
