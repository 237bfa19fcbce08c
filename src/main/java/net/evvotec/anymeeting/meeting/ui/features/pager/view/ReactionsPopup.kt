/*
 * Builds a reactions popup that shows an emoji grid and, optionally, a raise or lower hand button.
 * The constructor finds the views, wires the grid adapter back to this popup, and uses scroll
 * state to show or hide the edge shadows. In landscape it may narrow the grid so the button still
 * fits on screen. Emoji and hand events pass through this class to the supplied listener, and the
 * emoji and button paths also dismiss the popup.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager.view

import adapter.ReactionsAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.MarginLayoutParamsCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.extensions.ui.getContentWidth
import net.evvotec.anymeeting.meeting.domain.model.conference.ReactionType
import popup.BasePopup
import popup.ScrollChangeListener
import utils.PermissionUtils

@SuppressLint("CutPasteId")
class ReactionsPopup(
    context: Context,
    private var listener: ReactionsAdapter.Listener,
    private val showRaiseHandButton: Boolean,
    private val isHandRaised: Boolean
) :
    BasePopup(context, R.layout.dialog_reactions_content), ReactionsAdapter.Listener {

    /**
     * Views are looked up once in init from the inflated content view and are nullable, so every
     * later use is null-safe and silently skips a view the layout lacks.
     */
    private val optionsList: RecyclerView?
    private val delimiter: View?
    private val raiseHandButton: FrameLayout?
    private val buttonText: TextView?
    private val raiseHandIcon: ImageView?
    private val startShadow: View?
    private val endShadow: View?

    init {
        // Find views. //
        startShadow = contentView.findViewById(R.id.startShadow)
        endShadow = contentView.findViewById(R.id.endShadow)
        // The adapter gets this popup as its listener, so emoji picks route through
        // onSendEmojiClick before reaching the outer listener.
        optionsList = contentView.findViewById<RecyclerView?>(R.id.optionsListView).apply {
            // Takes the column count from the grid manager's span count, or uses one column if the
            // manager is not a GridLayoutManager.
            val columnCount = (layoutManager as? GridLayoutManager)?.spanCount ?: 1
            adapter = ReactionsAdapter(this@ReactionsPopup, columnCount)
            // Each shadow is shown only while the list can scroll further in its direction.
            setOnScrollChangeListener(ScrollChangeListener { (canScrollBackward, canScrollForward) ->
                startShadow?.isVisible = canScrollBackward
                endShadow?.isVisible = canScrollForward
            })
        }
        delimiter = contentView.findViewById(R.id.delimiter)
        raiseHandButton = contentView.findViewById(R.id.raiseHandButton)
        buttonText = contentView.findViewById(R.id.buttonText)
        raiseHandIcon = contentView.findViewById(R.id.raiseHandIcon)

        /**
         * In landscape orientation, if the popup content is wider than the screen,
         * the reactions list is narrowed so that the "Raise Hand" button still fits.
         */
        val isLandscape = PermissionUtils.isLandscape(context)
        if (isLandscape) {
            val popupView = getContentView()
            // The content is measured before any widths are read below.
            popupView.measure(ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.UNSPECIFIED)

            val landscapeMargin = PermissionUtils.getDimen(context, R.dimen.emoji_popup_landscape_margin)
            val displayMetrics = DisplayMetrics()
            (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
            // Example: screen width 2000 px and margin 40 px give a maxWidth of 1960.
            val maxWidth = displayMetrics.widthPixels - landscapeMargin

            val reactionListWidth = container?.getContentWidth(true) ?: 0f
            // Continuing the example, with a container width of 2100, a button width of 200 and a
            // start margin of 16, raiseHandTotalWidth is 16*2+200=232 and the list gets
            // 1960-232-40=1688 px.
            if (maxWidth < reactionListWidth) {
                val raiseHandButtonWidth = raiseHandButton?.getContentWidth(true) ?: 0f
                val margins = (raiseHandButton?.layoutParams as? ViewGroup.MarginLayoutParams)
                    ?.let { MarginLayoutParamsCompat.getMarginStart(it) }?.toFloat() ?: 0f

                // The start margin is counted for both sides of the button.
                val raiseHandTotalWidth = margins * 2 + raiseHandButtonWidth
                optionsList?.run {
                    layoutParams?.width = (maxWidth - raiseHandTotalWidth - landscapeMargin).toInt()
                }
                // Adds the landscape margin as start padding, which is why the margin was
                // subtracted a second time from the list width.
                getContentView()?.setPadding(landscapeMargin, 0, 0, 0)
            }
        }

        // Setup UI. //
        val buttonVisibility = if (showRaiseHandButton) View.VISIBLE else View.GONE
        delimiter?.visibility = buttonVisibility
        raiseHandButton?.visibility = buttonVisibility
        if (showRaiseHandButton) {
            if (isHandRaised) {
                buttonText?.setText(R.string.button_lower_hand)
                raiseHandButton?.background = AppCompatResources.getDrawable(context, R.drawable.bg_raise_hand)
            } else {
                buttonText?.setText(R.string.button_raise_hand)
                raiseHandButton?.background = null
            }
            // The end shadow changes with the button because the list's end edge is the popup's
            // edge only when the button is hidden.
            endShadow?.setBackgroundResource(R.drawable.rectangle_gradient_horizontal_end_dark)
            raiseHandButton?.setOnClickListener { onRaiseHandClick() }
        } else {
            endShadow?.setBackgroundResource(R.drawable.rectangle_gradient_rounded_horizontal_end_dark)
        }
    }

    /**
     * The hand icon, not the button, is the view passed on, so no callback fires if the icon is
     * missing, though the popup still closes.
     */
    private fun onRaiseHandClick() {
        raiseHandIcon?.let { listener.onHandAction(it) }
        dismiss()
    }

    override fun onSendEmojiClick(emoji: ReactionType, view: View) {
        listener.onSendEmojiClick(emoji, view)
        dismiss()
    }

    /**
     * Forwards hand actions without dismissing, unlike the emoji and button paths.
     */
    override fun onHandAction(view: View) {
        listener.onHandAction(view)
    }
}
