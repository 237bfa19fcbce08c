/*
 * Draws a windowed row of page dots for a ViewPager2, using a tinted icon instead of a dot for
 * screen-share pages, and reports taps on them. attachViewPager wires the pager: adapter changes
 * go through refreshFromAdapter, which rebuilds the full indicator list, and page scrolls go
 * through updateScroll, which stores position and offset. Both then call updateIndicators to pick
 * visibleCount entries (one more mid-scroll) around the current page and to pin unpaged screens to
 * the edges. onDraw then lays out, fades, shrinks and colors that window from scrollFraction and
 * pageOffset.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.ui.helpers.observe
import app.ui.model.ScreenKind
import app.ui.helpers.Helpers
import heap.android.tracking.Numbers.lerp
import math.clamp
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.meeting.ui.features.pager.MeetingPagerAdapter
import app.flow.dpToPx
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min

class MeetingPagingIndicator(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * page is the adapter item's page number, or -1 when it has none; position is the adapter
     * index. isStatic marks an entry pinned to a window edge and is written only by the pinning
     * pass in updateIndicators.
     */
    private data class Indicator(
        val type: ScreenKind,
        val page: Int,
        val position: Int,
        var isStatic: Boolean = false
    )

    interface OnPageTapListener {
        fun onPageTapped(position: Int)
    }

    /**
     * While this is null, TapListener does not consume taps.
     */
    var listener: OnPageTapListener? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val colorEvaluator = Helpers.argbEvaluator
    private val gestureDetector = GestureDetector(context, TapListener())

    /**
     * Defaults are in pixels from the dp constants; init replaces them with XML attribute values
     * when those are set.
     */
    private var visibleCount = DEFAULT_VISIBLE_ITEMS_COUNT
    private var dotDiameter = context.dpToPx(DOT_DIAMETER)
    private var itemSize = context.dpToPx(ITEM_SIZE)
    private var itemSpacing = context.dpToPx(ITEM_SPACING)
    private var selectedColor = Color.parseColor("#FFFFFF")
    private var deselectedColor = Color.parseColor("#73767D")

    private var pager: ViewPager2? = null

    private var indicators: List<Indicator> = emptyList()
    private var visibleIndicators: List<Indicator> = emptyList()

    /**
     * Counts distinct screen kinds among the items, not items; the pinning in updateIndicators
     * runs only when there are at least two.
     */
    private var pageCount = 0

    private var currentPage = 0
    private var pageOffset = 0f
    /**
     * currentPage and pageOffset come straight from the pager; scrollFraction is the fractional
     * part of the clamped window position and drives the slide in onDraw.
     */
    private var scrollFraction = 0f

    private var screenShareIcon: Drawable? = null

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.MeetingPagingIndicator, 0, 0)
        visibleCount = attributes.getInt(
            R.styleable.MeetingPagingIndicator_visibleItemsCount,
            DEFAULT_VISIBLE_ITEMS_COUNT
        )
        dotDiameter = attributes.getDimensionPixelSize(
            R.styleable.MeetingPagingIndicator_dotDiameter,
            dotDiameter.toInt()
        ).toFloat()
        itemSize = attributes.getDimensionPixelSize(
            R.styleable.MeetingPagingIndicator_itemSize,
            itemSize.toInt()
        ).toFloat()
        itemSpacing = attributes.getDimensionPixelSize(
            R.styleable.MeetingPagingIndicator_itemSpacing,
            itemSpacing.toInt()
        ).toFloat()
        selectedColor = attributes.getColor(
            R.styleable.MeetingPagingIndicator_selectedColor,
            selectedColor
        )
        deselectedColor = attributes.getColor(
            R.styleable.MeetingPagingIndicator_deselectedColor,
            deselectedColor
        )
        screenShareIcon = attributes.getDrawable(
            R.styleable.MeetingPagingIndicator_screenShareIcon
        )?.apply {
            // Bounds are an itemSize square at the origin; onDraw translates the canvas to place
            // the icon.
            setBounds(0, 0, itemSize.toInt(), itemSize.toInt())
        }
        attributes.recycle()
    }

    /**
     * Each call registers another page callback and adapter observer. If the pager has no adapter
     * yet, adapter changes are not observed.
     */
    fun attachViewPager(viewPager: ViewPager2) {
        this.pager = viewPager
        viewPager.adapter?.observe {
            refreshFromAdapter()
        }
        viewPager.registerOnPageChangeCallback(PageChangeCallback())
        refreshFromAdapter()
    }

    fun refreshFromAdapter() {
        val screens = mutableSetOf<ScreenKind>()
        val indicators = mutableListOf<Indicator>()
        // Only a MeetingPagerAdapter yields indicators; any other adapter, or none, leaves the
        // list empty. Null items are skipped, so an indicator's list index can differ from its
        // position.
        val adapter = pager?.adapter as? MeetingPagerAdapter

        adapter?.let {
            for (i in 0 until adapter.itemCount) {
                val pagingState = adapter.getItemAt(i)
                if (pagingState != null) {
                    screens.add(pagingState.screen)
                    indicators.add(
                        Indicator(
                            type = pagingState.screen,
                            page = pagingState.page ?: -1,
                            position = i
                        )
                    )
                }
            }
        }

        this.indicators = indicators
        this.pageCount = screens.size

        updateIndicators()
        // The measured width depends on the indicator count, so a new layout pass is needed.
        requestLayout()
    }

    fun updateScroll(position: Int, positionOffset: Float) {
        this.currentPage = position
        this.pageOffset = positionOffset
        updateIndicators()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = canvas.height / 2f
        canvas.save()
        val leftEdge = itemSize / 2f + paddingStart
        // After this translation, slot i's center is at i * (itemSize + itemSpacing); with 16px
        // items and 4px spacing, slot 2 sits at 40px.
        canvas.translate(leftEdge, 0f)

        visibleIndicators.forEach { indicator ->
            val index = visibleIndicators.indexOf(indicator)
            // Pinned entries keep their slot, with the end one at slot visibleCount - 1. Moving
            // entries shift left by scrollFraction, so at 0.5 slot 2 centers at 30px in that
            // example.
            val center = (if (indicator.isStatic) {
                minOf(index, visibleCount - 1).toFloat()
            } else {
                index - scrollFraction
            }) * (itemSize + itemSpacing)

            canvas.save()
            // While scrolling, the last moving entry (before a pinned one or the end) fades in
            // with scrollFraction, and the first moving one fades out; at 0.25 they get alpha 63
            // and 191.
            val alpha = ((if (!indicator.isStatic && scrollFraction > 0) {
                val nextIndicator = visibleIndicators.getOrNull(index + 1)
                val prevIndicator = visibleIndicators.getOrNull(index - 1)
                when {
                    nextIndicator == null || nextIndicator.isStatic -> scrollFraction
                    prevIndicator == null || prevIndicator.isStatic -> 1f - scrollFraction
                    else -> 1f
                }
            } else {
                1f
            }) * 255).clamp(0f, 255f).toInt()
            // Unpaged screens and the first and last adapter items keep full size; other
            // screen-share items aim for 2/3 and the rest for 1/2.
            val targetScale = if (indicator.page <= 0 ||
                indicator.position == 0 ||
                indicator.position == indicators.lastIndex
            ) {
                1f
            } else {
                if (indicator.type == ScreenKind.SCREEN_SHARE_IN) {
                    2f / 3f
                } else {
                    1f / 2f
                }
            }
            val scale = if (targetScale >= 1f) {
                1f
            } else {
                // scrollScale is 0 for the outermost moving slots, follows the scroll for their
                // inner neighbours and is 1 elsewhere. With scrollFraction 0.3, the second slot
                // gets 0.7 and the second-last gets 0.3; the value goes to lerp with 1 and
                // targetScale.
                val unScaledIndex = if (visibleIndicators.first().isStatic) {
                    1
                } else {
                    0
                }
                val unScaledReverseIndex = visibleIndicators.lastIndex -
                        if (visibleIndicators.last().isStatic) {
                            1
                        } else {
                            0
                        }
                val scrollScale = when (index) {
                    unScaledIndex, unScaledReverseIndex -> 0f
                    if (scrollFraction > 0) unScaledIndex + 1 else unScaledIndex -> {
                        if (scrollFraction > 0) {
                            1 - scrollFraction
                        } else {
                            1f
                        }
                    }

                    if (scrollFraction > 0) unScaledReverseIndex - 1 else unScaledReverseIndex -> {
                        if (scrollFraction > 0) {
                            scrollFraction
                        } else {
                            1f
                        }
                    }

                    else -> 1f
                }
                lerp(1f, targetScale, scrollScale, targetScale)
            }
            // Fading entries also shrink, so alpha 127 gives about half size; the scale pivots on
            // the item center.
            val sizeScale = scale * alpha / 255f
            canvas.scale(
                sizeScale,
                sizeScale,
                center,
                centerY
            )

            // The current page's entry blends from selected toward deselected with pageOffset, and
            // the next entry blends the other way, so at offset 0.5 both are halfway. The blended
            // color's alpha byte is then replaced by the fade alpha.
            val color = ((if (indicator.position == currentPage) {
                colorEvaluator.evaluate(pageOffset, selectedColor, deselectedColor)
            } else if (indicator.position == currentPage + 1) {
                colorEvaluator.evaluate(pageOffset, deselectedColor, selectedColor)
            } else {
                deselectedColor
            }).toInt() and 0xffffff) or (alpha shl 24)

            // The icon's bounds start at the origin, so translating by center minus half an item
            // centers it on the slot. Without an icon, screen-share entries fall back to a dot.
            screenShareIcon?.takeIf { indicator.type == ScreenKind.SCREEN_SHARE_IN }?.let { drawable ->
                val half = itemSize / 2
                canvas.translate(center - half, centerY - half)
                drawable.setTint(color)
                drawable.draw(canvas)
            } ?: run {
                paint.color = color
                canvas.drawCircle(center, centerY, dotDiameter / 2, paint)
            }
            canvas.restore()
        }
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Width covers at most visibleCount items; with no indicators itemCount is 0 and the
        // spacing term stays at zero.
        val itemCount = min(visibleCount, indicators.size)
        val measuredWidth = (itemSize * itemCount + itemSpacing * maxOf(0, itemCount - 1) + paddingStart + paddingEnd).toInt()
        // Height fits one item. Both sizes replace what super.onMeasure set, whatever the parent's
        // specs ask.
        val measuredHeight = (itemSize + paddingTop + paddingBottom).toInt()
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true for every event, including the down, keeps the gesture stream coming so
        // the detector can confirm single taps.
        gestureDetector.onTouchEvent(event)
        return true
    }

    private fun updateIndicators() {
        // halfPage slots sit before the current page and oddHalf slots after it: 2 and 2 for five
        // visible, 2 and 1 for four.
        val halfPage: Int = visibleCount / 2
        val oddHalf: Int = halfPage - (if (visibleCount % 2 > 0) 0 else 1)
        val lastIndex = indicators.lastIndex
        // Clamping keeps the window from sliding past either end: with 10 indicators and five
        // visible, page 0 still centers on index 2, giving 0..4.
        val currentPos = (currentPage + pageOffset).clamp(
            halfPage.toFloat(), (lastIndex - oddHalf).toFloat()
        )
        // Mid-scroll the window grows by one: page 4 at offset 0.5 gives currentPos 4.5 and
        // indices 2..7, while at rest it gives 2..6.
        val startIndex = maxOf(0, floor(currentPos).toInt() - halfPage)
        val endIndex = minOf(lastIndex, ceil(currentPos).toInt() + oddHalf)
        scrollFraction = currentPos % 1

        var newIndicators = (startIndex..endIndex).map { indicators[it] }.toMutableList()

        // Pinning runs only with at least two screen kinds and only when the window does not
        // already hold every indicator.
        if (newIndicators.isNotEmpty() && pageCount > 1 && newIndicators.size < indicators.size) {
            // Screens without paging that are out of the visible window are pinned to an edge
            val broken = indicators.filter { it.page <= 0 && newIndicators.none { active -> active.type == it.type } }
            newIndicators = newIndicators.apply {
                broken.forEach {

                    // A screen-share entry replaces the first slot and any other unpaged kind
                    // replaces the last, so the window keeps its size. When several go to the same
                    // slot, the one later in indicators stays.
                    val insertAt = when (it.type) {
                        ScreenKind.SCREEN_SHARE_IN -> 0
                        else -> newIndicators.lastIndex
                    }
                    removeAt(insertAt)
                    add(insertAt, it)
                }
                // Only unpaged entries at either end become static, whether pinned or already
                // there; all others are set to false.
                forEachIndexed { index, indicator ->
                    indicator.isStatic = indicator.page <= 0 && (
                            index == 0 ||
                                    index == newIndicators.lastIndex)
                }
            }
        }

        visibleIndicators = newIndicators
    }

    private inner class PageChangeCallback : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            updateScroll(position, positionOffset)
        }

        override fun onPageSelected(position: Int) {
            // Offset 0 lets a jump without scrolling still move the window and colors.
            updateScroll(position, 0f)
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    private inner class TapListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            listener?.run {
                // Maps x to a window slot without the scroll shift: with no start padding and a
                // 20px step, x = 45 picks slot 2, which then reports that entry's adapter
                // position.
                val index =
                    floor((e.x - paddingStart) / (itemSize + itemSpacing)).toInt().clamp(0, visibleIndicators.lastIndex)
                visibleIndicators.getOrNull(index)?.run {
                    onPageTapped(position)
                    // performClick lets accessibility services and click listeners see the tap.
                    performClick()
                }
                // The tap is consumed only when a listener is set.
                return true
            }
            return false
        }
    }

    companion object {

        private const val DEFAULT_VISIBLE_ITEMS_COUNT = 5

        /**
         * Sizes in dp, converted to pixels by dpToPx in the fields above.
         */
        private const val DOT_DIAMETER = 8
        private const val ITEM_SIZE = 16
        private const val ITEM_SPACING = 4
    }
}
