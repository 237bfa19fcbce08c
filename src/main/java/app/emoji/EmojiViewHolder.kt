/*
 * Binds one emoji reaction into a RecyclerView row by setting its icon and forwarding taps, with
 * the reaction and its image view, to the adapter's listener.
 */
package app.emoji

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ListItemEmojiBinding
import emoji.EmojiAdapter
import app.meeting2.EmojiReaction2 as EmojiReaction

class EmojiViewHolder(
    private val binding: ListItemEmojiBinding,
    private val listener: EmojiAdapter.EmojiListener
) : RecyclerView.ViewHolder(binding.linearLayout) {

    fun bind(emoji: EmojiReaction?) {
        // A null item returns early and leaves the row unchanged.
        emoji ?: return
        (binding.emojiIcon as ImageView).setImageResource(emoji.getIcon())
        (binding.emojiIcon as ImageView).setOnClickListener {
            listener.onSendEmojiClick(emoji, (binding.emojiIcon as ImageView))
        }
    }

}
