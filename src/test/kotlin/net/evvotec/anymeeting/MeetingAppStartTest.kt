/*
 * Checks the app's launch path. MainActivity is built from the launcher intent under MeetingApp,
 * with a RestServer running for each test and stopped in finally. The second test walks the
 * consent handshake: MainActivity starts ConsentActivity for a result, the consent screen is built
 * separately from that same intent, and its RESULT_OK is handed back through receiveResult. After
 * that, a fresh MainActivity must not ask again.
 */
package net.evvotec.anymeeting

import collab.tap
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import net.evvotec.anymeeting.gdpr.ConsentActivity
import net.evvotec.anymeeting.ui.MainActivity
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.ShadowMeetingAppStart
import stubs.server.RestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class], instrumentedPackages = ["net.evvotec.anymeeting"])
class MeetingAppStartTest {

    @Test
    fun aSignedOutUserStartsOnTheStartScreen() {
        val server = RestServer().start()
        try {
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
            // setup takes the activity to resumed. Idling the main looper then runs the work
            // posted during start, which the second test relies on before reading started
            // activities.
            shadowOf(Looper.getMainLooper()).idle()

            assertTrue(RuntimeEnvironment.getApplication() is MeetingApp)
            // ?.text yields null when the button is missing, so the test fails on the comparison
            // rather than with a crash.
            assertEquals(activity.getString(R.string.start_start_meeting), activity.findViewById<Button>(R.id.startBtn)?.text)
            assertNotNull(activity.findViewById<Button>(R.id.joinBtn))
        } finally {
            server.stop()
        }
    }

    @Test
    fun theAgreementIsAskedForUntilItIsAcceptedOnce() {
        val server = RestServer().start()
        try {
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            // Robolectric records each activity started for result; this takes the oldest one not
            // yet read.
            val asked = shadowOf(main).nextStartedActivityForResult
            assertEquals(ConsentActivity::class.java.name, asked.intent.component?.className)

            val consent = Robolectric.buildActivity(ConsentActivity::class.java, asked.intent).setup().get()
            val accept = consent.requireViewById<Button>(R.id.agreement_accept_button)
            assertFalse(accept.isEnabled)
            consent.requireViewById<SwitchCompat>(R.id.agreement_switch).isChecked = true
            accept.tap()
            assertTrue(consent.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(consent).resultCode)

            // The two activities were built separately, so the consent result is delivered to
            // MainActivity by hand.
            shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null)
            shadowOf(Looper.getMainLooper()).idle()
            val again = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            // generateSequence stops at the first null, so this drains every activity the new
            // MainActivity started for result. Checking the whole list also catches consent being
            // asked after some other request.
            val askedAgain = generateSequence { shadowOf(again).nextStartedActivityForResult }.map { it.intent.component?.className }
            assertFalse(ConsentActivity::class.java.name in askedAgain.toList())
        } finally {
            server.stop()
        }
    }
}
