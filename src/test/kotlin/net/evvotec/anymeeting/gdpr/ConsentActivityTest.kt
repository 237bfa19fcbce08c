/*
 * Builds ConsentActivity from its own createIntent under the default test application and checks
 * both answers. Accept is enabled only once the switch is on, and it returns RESULT_OK while
 * finishing; back returns RESULT_DENIED. The detailed flag decides whether the description view is
 * shown.
 */
package net.evvotec.anymeeting.gdpr

import collab.tap
import android.app.Activity
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConsentActivityTest {

    /**
     * setup takes the activity through create, start and resume, so its views are laid out before
     * the tests read them.
     */
    private fun launch(detailed: Boolean) =
        Robolectric.buildActivity(
            ConsentActivity::class.java,
            ConsentActivity.createIntent(RuntimeEnvironment.getApplication(), detailed)
        ).setup().get()

    @Test
    fun acceptIsAllowedOnlyAfterAgreeingAndAnswersOk() {
        val activity = launch(detailed = true)
        val accept = activity.requireViewById<Button>(R.id.agreement_accept_button)
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.description).visibility)
        assertFalse(accept.isEnabled)

        activity.requireViewById<SwitchCompat>(R.id.agreement_switch).isChecked = true
        assertTrue(accept.isEnabled)
        accept.tap()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backDeclinesAndTheShortFormHidesTheExplanation() {
        val activity = launch(detailed = false)
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.description).visibility)

        // Back returns the denied result, with no extra tap on the consent switch or buttons.
        activity.onBackPressed()

        assertEquals(ConsentActivity.RESULT_DENIED, shadowOf(activity).resultCode)
    }
}
