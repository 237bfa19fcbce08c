/*
 * Wraps a context so that requests for the application context get a new ApplicationMock built on
 * this wrapper, and package-manager calls go through PackageManagerWrapper.
 */
package app.analytics2

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import net.evvotec.antiheap.mock.ApplicationMock
import app.wrapper.PackageManagerWrapper

/**
 * Provides application mock to specific modules within context.
 */
internal class MockApplicationContext(private val appContext: Context) : ContextWrapper(appContext) {

    override fun getApplicationContext(): Context {
        return ApplicationMock(this)
    }

    override fun getPackageManager(): PackageManager {
        return PackageManagerWrapper(appContext.packageManager)
    }
}
