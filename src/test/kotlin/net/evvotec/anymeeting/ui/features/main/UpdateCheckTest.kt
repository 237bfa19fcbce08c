/*
 * Tests two update paths. In the first, an interactor asks the REST server for the latest and
 * minimum versions and reports whether an update is forced; it is built over a sign-in graph's API
 * and preference-backed settings, and the server's minimum version is then raised. In the second,
 * the real app starts with Play's update factory shadowed and its exit observer swapped for a
 * recorder, and the update check is triggered by announcing a network to the registered callbacks.
 */
package net.evvotec.anymeeting.ui.features.main

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.ViewModelProvider
import app.data.repository.UpdateRepositoryImpl
import auth.SignInGraph
import collab.startMain
import collab.waitOnMain
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import domain.interactors.UpdateInteractor
import kotlinx.coroutines.runBlocking
import net.evvotec.anymeeting.MeetingApp
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import net.evvotec.anymeeting.data.repository.storage.SettingsRepository
import net.evvotec.anymeeting.ui.AppExitObserver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import start.ShadowMeetingAppStart
import stubs.server.RestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateCheckTest {
    /**
     * JUnit creates a new instance for each test, so each test starts and stops its own REST
     * server.
     */
    private val server = RestServer()

    @Before
    fun setUp() {
        server.start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun anUpdateIsForcedOnlyWhenTheServerNoLongerAllowsThisVersion() {
        val context = RuntimeEnvironment.getApplication()
        val graph = SignInGraph(context)
        val gson = com.google.gson.Gson()
        val settings = SettingsRepository(
            PrefsStorage(context, gson, "PREF_USER"),
            PrefsStorage(context, gson, "PREF_APP"),
            PrefsStorage(context, gson, "PREF_DEBUG")
        )
        // The interactor reads versions from the server through the graph's API and settings from
        // the three preference files.
        val interactor = UpdateInteractor(UpdateRepositoryImpl(graph.firebirdApi), settings)

        // A newer release exists, but this version is still allowed.
        server.latestVersion = "1.300.0"
        server.minimumVersion = "1.200.0"
        // With the minimum at 1.200.0 the check must return false, even though 1.300.0 is newer.
        assertFalse(runBlocking { interactor.checkForUpdate() })

        // The server stops allowing this version.
        server.minimumVersion = "1.260.0"
        // Only the minimum changed between the two checks, so the true result comes from the
        // minimum now lying above this version.
        assertTrue(runBlocking { interactor.checkForUpdate() })
        // The last recorded request shows that the check read the version endpoint.
        assertEquals("GET /api/MobileVersion", server.requests.last())
    }

    /**
     * Runs with the full app so the main activity and its view models exist; the factory shadow
     * makes Play's update service the fake set below.
     */
    @Test
    @Config(application = MeetingApp::class, shadows = [ShadowMeetingAppStart::class, ShadowAppUpdateManagerFactory::class], instrumentedPackages = ["net.evvotec.anymeeting"])
    fun noUpdateFromPlayLeavesTheAppRunning() {
        // Play has no newer release.
        ShadowAppUpdateManagerFactory.play = FakeAppUpdateManager(RuntimeEnvironment.getApplication())
        val main = startMain().get()
        // Takes the same view model instance the activity uses, scoped to the activity.
        val viewModel = ViewModelProvider(main)[MainActivityViewModel::class.java]
        // The test runs in the app's process: the exit the app would take (AppExitObserver) is read from what it observes.
        viewModel.updateCompleted.removeObserver(AppExitObserver)
        // Records every updateCompleted value in place of the removed exit observer.
        val exits = mutableListOf<Boolean>()
        viewModel.updateCompleted.observeForever { exits += it }

        // A network becomes available, as Android tells the callback the main screen registered: the app checks for an update.
        val connectivity = main.getSystemService(ConnectivityManager::class.java)!!
        // Calls onAvailable on every registered network callback with the active network, as the
        // system does when connectivity comes up.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        // Waits for at least two values, because observeForever replays a value the LiveData
        // already held, so the first may predate the network event.
        waitOnMain { exits.size > 1 }

        // Both values are false: no exit was asked for, either before or after the check.
        assertEquals(listOf(false, false), exits)
    }
}

/** Play's update service as Play's own test double (FakeAppUpdateManager) answers it: the app asks for it through AppUpdateManagerFactory. */
@Implements(value = AppUpdateManagerFactory::class, isInAndroidSdk = false)
class ShadowAppUpdateManagerFactory {
    companion object {
        /**
         * Set by the test before the app asks for an update manager; create reads it directly, so
         * reading it while still unset throws.
         */
        lateinit var play: FakeAppUpdateManager

        /**
         * Replaces AppUpdateManagerFactory.create so every caller gets the fake held in play,
         * whatever context it passes.
         */
        @JvmStatic
        @Implementation
        fun create(context: Context): AppUpdateManager = play
    }
}
