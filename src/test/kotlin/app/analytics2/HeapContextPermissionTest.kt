/*
 * Checks, under Robolectric, that the package manager of MockApplicationContext answers
 * PERMISSION_DENIED for BLUETOOTH even though the application holds that permission. For INTERNET
 * it must give the same answer as the application's own package manager, and package info must
 * still resolve to the app's package.
 */
package app.analytics2

import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Heap analytics start on a context whose package manager hides the Bluetooth permission from
 * the SDK; every other question goes to the app's own package manager.
 */
@RunWith(RobolectricTestRunner::class)
class HeapContextPermissionTest {

    @Test
    fun heapContextDeniesBluetoothAndPassesOtherPermissions() {
        val app = RuntimeEnvironment.getApplication()
        // BLUETOOTH is granted as well, so the denial checked below can only come from the
        // wrapping context and not from a missing grant.
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH, android.Manifest.permission.INTERNET)
        val heapContext = MockApplicationContext(app)
        val pm = heapContext.packageManager

        assertEquals(PackageManager.PERMISSION_DENIED, pm.checkPermission(android.Manifest.permission.BLUETOOTH, app.packageName))
        // The expected value is the app's own answer rather than a constant, so the check holds
        // whatever the shadow reports for INTERNET.
        assertEquals(
            app.packageManager.checkPermission(android.Manifest.permission.INTERNET, app.packageName),
            pm.checkPermission(android.Manifest.permission.INTERNET, app.packageName)
        )
        assertEquals(app.packageName, pm.getPackageInfo(app.packageName, 0).packageName)
    }
}
