package emoji

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.emoji.EmojiViewHolder
import app.meeting2.EmojiReaction2
import kotlin.math.ceil
import app.databinding.ListItemEmojiBinding

class EmojiAdapter(
    private val listener: EmojiListener,
    private val spanCount: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface EmojiListener {
        fun onSendEmojiClick(emoji: EmojiReaction2, view: View)
        fun onHandAction(view: View)
    }

    private var emojis: List<EmojiReaction2> = listOf(
        EmojiReaction2.FINE,
        EmojiReaction2.LOVE,
        EmojiReaction2.SAD,
        EmojiReaction2.LAUGHTER,
        EmojiReaction2.WOW,
        EmojiReaction2.THUMBSUP,
        EmojiReaction2.THUMBSDOWN,
        EmojiReaction2.APPLAUSE,
    )

    init {
        // Stable ids come from getItemId below.
        setHasStableIds(true)
    }

    /**
     * Transposes emoji items so the grid is filled column by column.
     */
    private fun getEmojiAt(pos: Int): EmojiReaction2? {
        // Number of rows needed to hold every emoji, rounded up. For example, 8 emojis with a span
        // count of 3 gives 3 rows.
        val rows: Int = ceil(emojis.size.toDouble() / spanCount).toInt()
        // Maps a grid position to a list index so items run down each column first. With 3 rows
        // and a span of 3, position 4 maps to index 1*3 + 1 = 4, and position 2 maps to index 6.
        // Columns past the items of the last row hold one emoji fewer.
        val last = emojis.size - (rows - 1) * spanCount
        val i = pos % spanCount * rows - maxOf(0, pos % spanCount - last) + pos / spanCount
        // Positions that map past the end of the list give null, which is passed on to bind.
        return emojis.getOrNull(i)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val emoji = getEmojiAt(position)
        if (holder is EmojiViewHolder) {
            holder.bind(emoji)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return EmojiViewHolder(
            ListItemEmojiBinding.inflate(LayoutInflater.from(parent.context)),
            listener
        )
    }

    override fun getItemCount(): Int = emojis.size

    /**
     * Every position that maps to no emoji returns the id 0.
     */
    override fun getItemId(position: Int) = getEmojiAt(position)?.hashCode()?.toLong() ?: 0
}
