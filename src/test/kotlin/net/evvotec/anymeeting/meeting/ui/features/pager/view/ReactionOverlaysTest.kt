/*
 * Checks in Robolectric that the emoji overlay and the raised-hand overlay each add one floating
 * view labelled with the sender's name. Once the main looper has run ten seconds of queued work,
 * both views are removed and the raised-hand end callback has run.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager.view

import android.app.Application
import android.view.ContextThemeWrapper
import android.widget.TextView
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReactionOverlaysTest {

    /**
     * The overlays inflate their views against the app theme, so the application context is
     * wrapped in it.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    @Test
    fun aReactionAndARaisedHandFloatOverTheStageWithTheSenderAndThenLeave() {
        val emojiOverlay = EmojiOverlay(context, null)
        val handOverlay = RaiseHandOverlay(context, null)
        var handPopupEnded = false

        emojiOverlay.show(R.drawable.selector_emoji, "Alice", null)
        handOverlay.showRaiseHandPopup("Bob", null) { handPopupEnded = true }

        assertEquals(1, emojiOverlay.childCount)
        assertEquals("Alice", emojiOverlay.getChildAt(0).findViewById<TextView>(R.id.emojiText)!!.text.toString())
        assertEquals(1, handOverlay.childCount)
        assertEquals("Bob", handOverlay.getChildAt(0).findViewById<TextView>(R.id.raiseHandText)!!.text.toString())

        // Ten seconds of virtual time runs the delayed work that both show calls posted, with no
        // real waiting.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)

        assertEquals(0, emojiOverlay.childCount)
        assertEquals(0, handOverlay.childCount)
        assertTrue(handPopupEnded)
    }
}
