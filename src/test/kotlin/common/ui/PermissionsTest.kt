/*
 * Runs the permission helpers from a fragment added to a bare AppCompatActivity. The fragment
 * prepares its request while it is being constructed, and the test later starts that request for
 * the camera or the meeting permissions with allow and decline callbacks. A permission that is
 * already granted calls onAllow without asking the system. A partial denial reaches onDecline and
 * leaves a dialog whose positive button opens the app's details settings.
 */
package common.ui

import collab.tap
import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import net.evvotec.anymeeting.common.ui.preparePermissionsRequest
import net.evvotec.anymeeting.common.ui.startCameraPermissionsRequest
import net.evvotec.anymeeting.common.ui.startMeetingPermissionsRequest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PermissionsTest {
    /** A screen that asks for the meeting permissions the way the app's screens do. */
    class MeetingScreen : Fragment() {
        /**
         * The request is created in the property initializer, so it exists before the fragment is
         * added and started.
         */
        val request = preparePermissionsRequest()
    }

    private fun startScreen(): Pair<AppCompatActivity, MeetingScreen> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val screen = MeetingScreen()
        // commitNow attaches the fragment synchronously, so the screen can start requests as soon
        // as this returns.
        activity.supportFragmentManager.beginTransaction().add(screen, "meeting").commitNow()
        return activity to screen
    }

    @Test
    fun grantedPermissionsAllowAtOnce() {
        // The permission is granted on the application before the activity starts, so the camera
        // check finds it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val (activity, screen) = startScreen()
        var allowed = false

        screen.startCameraPermissionsRequest(screen.request, onAllow = { allowed = true })

        assertTrue(allowed)
        // The shadow recorded no permission request, so the system was never asked.
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun refusedMicrophoneAndBluetoothOfferTheAppSettings() {
        val (activity, screen) = startScreen()
        var declined = false

        screen.startMeetingPermissionsRequest(screen.request, onDecline = { declined = true })

        val asked = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT), asked.requestedPermissions)
        // Passing the result straight to the activity acts as the system's answer, in the order
        // the permissions were asked: audio denied, Bluetooth granted.
        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(
            asked.requestCode,
            asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED)
        )
        ShadowLooper.idleMainLooper()

        assertTrue(declined)
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).tap()
        ShadowLooper.idleMainLooper()
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.toList() // latest first
        // The first popped start is the settings screen that the dialog's positive button opened.
        val settings = started.first()
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${activity.packageName}", settings.dataString)
    }
}
