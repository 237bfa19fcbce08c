/*
 * Lays out one PalletColorView per color in a horizontal row. Each view's id is the color int
 * itself, which lets a selection by color find its view and lets the listener receive the color
 * back as the view id. Selecting a view shows its ring, clears the others, and notifies the
 * listener.
 */
package net.evvotec.anymeeting.meeting.ui.features.annotationtool.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import net.serverdata.newmeeting.R
import app.annotation.PalletSelectionListener as OnColorSelectedListener
import app.flow.getDimensionPixelSize2 as dimen

class PalletLayout : LinearLayout {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
    )

    /**
     * Used as the margin on all four sides of every swatch.
     */
    private val spacing = context.dimen(R.dimen.space_8)

    private var colors: List<Int> = emptyList()
    /**
     * Mirrors the child views and is cleared together with them in rebuildViews.
     */
    private val colorViews = arrayListOf<PalletColorView>()
    private var listener: OnColorSelectedListener? = null

    init {
        orientation = HORIZONTAL
        // With the list still empty, this first rebuild only clears the layout; in edit mode three
        // sample colors are shown for the layout preview.
        rebuildViews()

        if (isInEditMode) {
            colors = listOf(Color.RED, Color.GREEN, Color.BLUE)
            rebuildViews()
        }
    }

    fun setListener(listener: OnColorSelectedListener) {
        this.listener = listener
    }

    fun setColors(colors: List<Int>) {
        this.colors = colors
        rebuildViews()
    }

    fun selectColor(@ColorInt color: Int) {
        // A color missing from the palette changes nothing and fires no callback; if a color
        // appears twice, the first matching view is the one selected.
        colorViews.firstOrNull { it.id == color }?.let { selectView(it) }
    }

    fun selectView(view: PalletColorView) {
        // The callback fires for clicks and for programmatic selectColor calls alike.
        colorViews.forEach { it.setRingVisible(false) }
        view.setRingVisible(true)
        listener?.onColorSelected(view.id)
    }

    private fun rebuildViews() {
        // Everything is rebuilt from scratch, so any previous selection ring is lost.
        removeAllViews()
        colorViews.clear()
        colors.forEach {
            val color = PalletColorView(context, null)
            colorViews.add(color)
            color.id = it
            color.setColor(it)
            // Zero width with weight 1 gives each swatch an equal share of the width; with three
            // colors, each gets a third, less its margins.
            color.layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f).apply {
                setMargins(spacing, spacing, spacing, spacing)
                gravity = Gravity.CENTER_VERTICAL
            }
            color.setOnClickListener {
                selectView(color)
            }
            addView(color)
        }
    }
}
