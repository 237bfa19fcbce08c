/*
 * Shows an arrow popup with an emoji grid and an optional raise-hand button. The constructor wires
 * the grid to an EmojiAdapter and toggles the edge shadows as the grid scrolls. In landscape, it
 * narrows the grid when the content is wider than the screen allows, and it sets up the hand
 * button from the two flags. Emoji taps and hand button taps go to the given listener and close
 * the popup, while onHandAction calls from the adapter are passed on without closing it.
 */
package meeting.popup

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.meeting2.EmojiReaction2
import app.ui.helpers.measureWidth
import emoji.EmojiAdapter
import app.flow.getDimensionPixelSize2 as getPixelDimen
import app.flow.isLandscape
import net.serverdata.newmeeting.R
import androidx.core.content.ContextCompat as DrawableResources

class ReactionsPopup(
        context: Context,
        private val listener: EmojiAdapter.EmojiListener,
        private val showRaiseHand: Boolean,
        private val handRaised: Boolean
) : ArrowPopup(
        context,
        R.layout.dialog_reactions_content
), EmojiAdapter.EmojiListener {

    private var startShadow: View? = null
    private var endShadow: View? = null
    private var optionsList: RecyclerView? = null
    private var delimiter: View? = null
    private var raiseHandButton: FrameLayout? = null
    private var buttonText: TextView? = null
    private var raiseHandIcon: ImageView? = null

    init {
        startShadow = contentView.findViewById(R.id.startShadow)
        endShadow = contentView.findViewById(R.id.endShadow)
        optionsList = contentView.findViewById<RecyclerView>(R.id.optionsListView)!!.apply {
            val layoutManager = this.layoutManager as? GridLayoutManager
            // The adapter is given the grid's span count, or 1 when the list has no
            // GridLayoutManager.
            setAdapter(EmojiAdapter(this@ReactionsPopup, layoutManager?.spanCount ?: 1))
            setOnScrollChangeListener(ScrollChangeListener { scrollState ->
                startShadow?.setVisibility(if (scrollState.showStartShadow()) View.VISIBLE else View.GONE)
                endShadow?.setVisibility(if (scrollState.showEndShadow()) View.VISIBLE else View.GONE)
            })
        }
        delimiter = contentView.findViewById(R.id.delimiter)
        raiseHandButton = contentView.findViewById(R.id.raiseHandButton)
        buttonText = contentView.findViewById(R.id.buttonText)
        raiseHandIcon = contentView.findViewById(R.id.raiseHandIcon)

        if (context.isLandscape) {
            contentView.measure(ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.UNSPECIFIED)
            val emojiArrowDp = context.getPixelDimen(R.dimen.emoji_popup_landscape_margin)
            val displayMetrics = DisplayMetrics()
            (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
            // Example: a 2000 px wide screen and a 40 px margin give 1960 px. If the content needs
            // more, a 200 px hand button with a 16 px start margin leaves the grid 1960 - 232 - 40
            // = 1688 px, and the popup gains 40 px of start padding.
            val requiredWidth = displayMetrics.widthPixels - emojiArrowDp
            val contentWidth = contentContainer?.measureWidth(includeMargins = true) ?: 0f
            if (requiredWidth < contentWidth) {
                val actionButtonsWidth = raiseHandButton?.measureWidth(includeMargins = true) ?: 0f
                val margin = (raiseHandButton?.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
                optionsList?.layoutParams?.apply {
                    width = (requiredWidth - (actionButtonsWidth + margin * 2) - emojiArrowDp).toInt()
                }
                contentView?.setPadding(emojiArrowDp, 0, 0, 0)
            }
        }

        // Without the hand button, the delimiter is hidden too and the end shadow uses the rounded
        // gradient.
        delimiter?.visibility = if (showRaiseHand) View.VISIBLE else View.GONE
        raiseHandButton?.visibility = if (showRaiseHand) View.VISIBLE else View.GONE
        if (showRaiseHand) {
            // A raised hand shows the lower-hand label on the highlighted background. Otherwise
            // the button reads raise hand with no background.
            if (this.handRaised) {
                buttonText?.setText(R.string.button_lower_hand)
                raiseHandButton?.background = DrawableResources.getDrawable(
                        context,
                        R.drawable.bg_raise_hand
                )
            } else {
                buttonText?.setText(R.string.button_raise_hand)
                raiseHandButton?.background = null
            }

            endShadow?.setBackgroundResource(R.drawable.gradient_horizontal_dark_end)
            raiseHandButton?.setOnClickListener {
                // The listener gets the hand icon as its view and is skipped when the icon is
                // missing. The popup closes either way.
                raiseHandIcon?.let {
                    listener.onHandAction(it)
                }
                dismiss()
            }
        } else {
            endShadow?.setBackgroundResource(R.drawable.gradient_horizontal_rounded_dark_end)
        }
    }

    override fun onSendEmojiClick(emoji: EmojiReaction2, view: View) {
        listener.onSendEmojiClick(emoji, view)
        dismiss()
    }

    override fun onHandAction(view: View) = listener.onHandAction(view)
}
