package emoji

import android.app.Application
import android.view.View
import android.widget.FrameLayout
import app.emoji.EmojiViewHolder
import app.meeting2.EmojiReaction2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The reactions popup's emoji grid: a tap on a cell sends the reaction shown there, filled column by column. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReactionsGridTest {

    @Test
    fun tappingAGridCellSendsTheReactionItShows() {
        val sent = mutableListOf<EmojiReaction2>()
        val adapter = EmojiAdapter(object : EmojiAdapter.EmojiListener {
            override fun onSendEmojiClick(emoji: EmojiReaction2, view: View) { sent += emoji }
            override fun onHandAction(view: View) {}
        }, 3)
        val parent = FrameLayout(RuntimeEnvironment.getApplication())

        // 8 reactions in 3 columns make 3 rows; cell 1 is row 0 of column 1, the 4th reaction.
        val holder = adapter.onCreateViewHolder(parent, 0) as EmojiViewHolder
        adapter.onBindViewHolder(holder, 1)
        holder.itemView.findViewById<View>(net.serverdata.newmeeting.R.id.emojiIcon)!!.performClick()

        assertEquals(listOf(EmojiReaction2.LAUGHTER), sent)
    }
}
