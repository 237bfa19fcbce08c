/*
 * Builds EmojiAdapter with a listener that records sent reactions, shows it in a three-column grid
 * inside a plain activity, and taps one cell's icon. The main looper is idled after setContentView
 * so the RecyclerView has laid out and bound its children before getChildAt is used.
 */
package emoji

import android.app.Activity
import android.app.Application
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.meeting2.EmojiReaction2
import collab.idleMain
import collab.tap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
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
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val grid = RecyclerView(activity).apply { layoutManager = GridLayoutManager(activity, 3); this.adapter = adapter }
        activity.setContentView(grid)
        idleMain()

        // 8 reactions in 3 columns make 3 rows; cell 1 is row 0 of column 1, the 4th reaction.
        grid.getChildAt(1).findViewById<View>(net.serverdata.newmeeting.R.id.emojiIcon)!!.tap()

        // A single tap sends exactly one reaction.
        assertEquals(listOf(EmojiReaction2.LAUGHTER), sent)
    }
}
