/*
 * Robolectric tests of the call rating dialog, shown on a bare AppCompatActivity. One test checks
 * that the rating URL the dialog's web view loads carries the call summary, and that the close
 * control removes the dialog. The other checks that pausing and resuming the activity keeps both
 * the loaded page and its web view.
 */
package common.ui

import android.app.Application
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import collab.tap
import net.evvotec.anymeeting.common.R
import net.evvotec.anymeeting.common.data.model.CallRatingData
import net.evvotec.anymeeting.common.ui.dialog.CallRatingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * Runs with a plain Application instead of the app's own, so none of the app's start-up code runs.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CallRatingDialogTest {
    @Test
    fun ratingPageOpensWithTheCallSummaryAndCloses() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The last argument, 4, comes back below as Incoming_Video_Count.
        val data = CallRatingData(true, "123456789", 7L, "ann@example.com", "Ann", true, true, false, false, 4)

        // newInstance returns a nullable fragment; the !! fails the test if it gives none.
        val dialogFragment = CallRatingDialog.newInstance("http://localhost/rate", data)!!
        dialogFragment.show(activity.supportFragmentManager, "rating")
        // show() commits through the fragment manager, so the main looper is run before the dialog
        // is looked up.
        ShadowLooper.idleMainLooper()

        val dialog = ShadowDialog.getLatestDialog()
        // The shadow web view records the URL passed to loadUrl instead of loading it, and that
        // recorded URL is what gets checked.
        val url = shadowOf(dialog.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertTrue(url.startsWith("http://localhost/rate?"))
        // Splits the query into name-value pairs without decoding them, so values are compared in
        // their encoded form, with @ as %40.
        val query = url.substringAfter('?').split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
        assertEquals("ann%40example.com", query["User_Email"])
        assertEquals("123456789", query["Meeting_Code"])
        assertEquals("host", query["User_Role"])
        assertEquals("4", query["Incoming_Video_Count"])
        assertEquals("true", query["User_Outgoing_Video"])

        dialog.findViewById<android.view.View>(R.id.close)!!.tap()
        ShadowLooper.idleMainLooper()
        // isAdded being false shows that the close control removed the fragment, not just hid its
        // dialog.
        assertFalse(dialogFragment.isAdded)
    }

    /** The user leaves the app for a moment while the rating page is open: back, the dialog still shows the rating page. */
    @Test
    fun ratingPageStaysAfterTheAppIsPausedAndResumed() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val data = CallRatingData(true, "123456789", 7L, "ann@example.com", "Ann", true, true, false, false, 4)
        CallRatingDialog.newInstance("http://localhost/rate", data)!!.show(controller.get().supportFragmentManager, "rating")
        ShadowLooper.idleMainLooper()
        val webView = ShadowDialog.getLatestDialog().findViewById<WebView>(R.id.webView)

        // pause().resume() drives onPause and onResume on the activity that hosts the dialog.
        controller.pause().resume()
        ShadowLooper.idleMainLooper()
        val page = shadowOf(webView).lastLoadedUrl
        assertTrue(page, page.startsWith("http://localhost/rate?"))
        // The shadow records whether WebView.destroy() was called; the web view has to survive the
        // pause.
        assertFalse(shadowOf(webView).wasDestroyCalled())
    }
}
