/*
 * Builds its own background from styled attributes: a rounded rectangle filled with the background
 * color, with a shadow drawn around it by the paint's shadow layer. The shape is inset on every
 * side by the shadow radius inside a LayerDrawable, so the blurred shadow has room within the
 * view's bounds. The same radius is also set as the drawable's padding.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.widgets

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import net.serverdata.newmeeting.R

class ShadowRelativeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        // Attributes are read by index: 0 is the background color, 1 the shadow color, 2 the
        // corner radius and 3 the shadow radius; missing ones default to 0.
        context.obtainStyledAttributes(attrs, R.styleable.ShadowRelativeLayout, 0, 0).apply {
            val backgroundColor = getColor(0, 0)
            val shadowColor = getColor(1, 0)
            val cornerRadius = getDimension(2, 0f)
            // Truncated to whole pixels, e.g. 6.7 becomes 6, because Rect and the layer insets
            // take ints.
            val shadowRadius = getDimension(3, 0f).toInt()

            val padding = Rect().apply {
                left = shadowRadius
                right = shadowRadius
                top = shadowRadius
                bottom = shadowRadius
            }

            val shapeDrawable = ShapeDrawable()
            shapeDrawable.setPadding(padding)
            val paint = shapeDrawable.paint
            paint.setColor(backgroundColor)
            // Zero x and y offsets centre the shadow, so it spreads evenly on all four sides.
            paint.setShadowLayer(shadowRadius.toFloat(), 0f, 0f, shadowColor)

            // The eight values are the x and y radii of the four corners, all set to the same
            // corner radius.
            val radii = FloatArray(8) { cornerRadius }
            shapeDrawable.shape = RoundRectShape(radii, null, null)
            val drawable = LayerDrawable(arrayOf<Drawable>(shapeDrawable))
            drawable.setLayerInset(0, padding.left, padding.top, padding.right, padding.bottom)
            background = drawable

            // Returns the TypedArray; it must come last because every value above is read from it.
            recycle()
        }
    }
}
