/*
 * Checks in Robolectric that the validation activity opens an alert titled for reinstalling as
 * soon as it starts, and that the alert's positive button opens the app's store listing and
 * finishes the activity. The main looper is idled after the launch and again after the tap, so the
 * dialog and the click work have run before the shadows are read.
 */
package common.ui

import collab.tap
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import net.evvotec.anymeeting.ui.util.DrawablesValidateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CorruptedAppDialogTest {
    @Test
    fun reinstallSendsToTheStorePageAndClosesTheActivity() {
        val activity = Robolectric.buildActivity(DrawablesValidateActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()

        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Re-install app", shadowOf(dialog).title)

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).tap()
        ShadowLooper.idleMainLooper()

        // nextStartedActivity pops the most recent recorded start, so this is the intent that the
        // positive button launched.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=${activity.packageName}", intent.dataString)
        assertTrue(activity.isFinishing)
    }
}
