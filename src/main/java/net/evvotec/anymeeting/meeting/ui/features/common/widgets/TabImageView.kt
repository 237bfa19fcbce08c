/*
 * Tab icon built on CounterImageView that tints between an inactive and an active color by a
 * fraction, and that can show an alert state. Setting displayAsAlert to a new value swaps the
 * counter background color and the tint flag, then redraws. When alerts are enabled by attribute,
 * onSizeChanged places a dot near the drawable's top-right corner along with a slightly larger
 * clip circle. onDraw cuts that circle out of the icon and then paints the dot inside it. Defaults
 * given in dp are replaced by attribute values in init, which ends by applying the tint and the
 * alert state.
 */
package net.evvotec.anymeeting.meeting.ui.features.common.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import app.ui.helpers.tintImageByFraction
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import net.serverdata.newmeeting.R
import app.flow.ToastUtils

class TabImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : CounterImageView(context, attrs, defStyleAttr) {

    private var activeTint = ColorStateList.valueOf(Color.WHITE)
    private var inactiveTint = ColorStateList.valueOf(Color.BLACK)
    private val alertCenter = PointF()
    /**
     * Defaults are converted from dp with this context; init may override them with pixel sizes
     * taken from attributes.
     */
    private var alertRadius: Float = ToastUtils.dpToPx(context, 3f)
    private var alertOffsetX: Float = ToastUtils.dpToPx(context, 3.5f)
    private var alertOffsetY: Float = ToastUtils.dpToPx(context, 5.5f)

    /**
     * Reacts only to real changes, so assigning the current value again neither calls
     * updateAlertState nor invalidates.
     */
    private val displayAsAlertDelegate = object : ObservableProperty<Boolean>(false) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            if (oldValue != newValue) {
                updateAlertState()
            }
        }
    }

    /**
     * Stays null until onSizeChanged runs with alerts enabled; while it is null, onDraw clips
     * nothing.
     */
    private var alertClipPath: Path? = null

    var displayAsAlert: Boolean by displayAsAlertDelegate

    private var alertEnabled = false
    private var alertColor = 0

    /**
     * In alert state counterBackgroundColor takes alertColor and hasTint is false; otherwise they
     * are 0 and true.
     */
    private fun updateAlertState() {
        if (displayAsAlert) {
            counterBackgroundColor = alertColor
            hasTint = false
        } else {
            counterBackgroundColor = 0
            hasTint = true
        }

        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas?.save()
        if (displayAsAlert) {
            // Leave a transparent ring around the alert dot
            alertClipPath?.let { clip ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Both branches remove the circle from the drawable area, using clipOutPath on
                    // API 26 and later and a DIFFERENCE clip before that.
                    canvas?.clipOutPath(clip)
                } else {
                    @Suppress("DEPRECATION")
                    canvas?.clipPath(clip, Region.Op.DIFFERENCE)
                }
            }
        }
        super.onDraw(canvas)
        // Restoring before the dot is drawn keeps the dot itself from being clipped away.
        canvas?.restore()

        // The dot needs both alertEnabled and displayAsAlert, while the clip above needs only
        // displayAsAlert; the clip path is null whenever alerts are disabled.
        if (alertEnabled && displayAsAlert) {
            canvas?.drawCircle(
                alertCenter.x,
                alertCenter.y,
                alertRadius,
                paintWithColor(alertColor)
            )
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (alertEnabled) {
            // The alert dot sits near the top-right corner of the drawable
            alertCenter.x = width / 2f + drawable.intrinsicWidth / 2f - alertOffsetX
            alertCenter.y = height / 2f - drawable.intrinsicHeight / 2f + alertOffsetY

            // One dp larger than the dot, which leaves a 1dp transparent ring between the dot and
            // the icon.
            val clipPathRadius = alertRadius + ToastUtils.dpToPxInt(context, 1)

            alertClipPath = Path().apply {
                addCircle(alertCenter.x, alertCenter.y, clipPathRadius, Path.Direction.CCW)
            }
        } else {
            alertClipPath = null
        }
    }

    fun setTintFraction(fraction: Float) {
        // Passes the inactive tint, then the active one, to tintImageByFraction; init starts at
        // 0f.
        tintImageByFraction(fraction, inactiveTint, activeTint)
    }

    init {
        // Indexes: 6 active tint, 5 inactive tint, 4 alert enabled, 0 alert color, 3 radius, 1
        // offset X, 2 offset Y. Missing values keep their defaults, which are truncated to ints
        // first.
        context.obtainStyledAttributes(attrs, R.styleable.TabImageView, 0, 0).apply {
            activeTint = getColorStateList(6) ?: activeTint
            inactiveTint =
                getColorStateList(5) ?: inactiveTint
            alertEnabled = getBoolean(4, false)
            alertColor = getColor(0, alertColor)
            alertRadius = getDimensionPixelSize(
                3,
                alertRadius.toInt()
            ).toFloat()
            alertOffsetX = getDimensionPixelSize(
                1,
                alertOffsetX.toInt()
            ).toFloat()
            alertOffsetY = getDimensionPixelSize(
                2,
                alertOffsetY.toInt()
            ).toFloat()
            recycle()
        }
        setTintFraction(0f)
        // Needed because the delegate never fires for its initial false value, so the non-alert
        // state would otherwise never be applied.
        updateAlertState()
    }
}
