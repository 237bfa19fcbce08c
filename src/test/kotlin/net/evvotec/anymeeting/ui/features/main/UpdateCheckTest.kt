package net.evvotec.anymeeting.ui.features.main

import android.app.Application
import app.data.repository.UpdateRepositoryImpl
import auth.SignInGraph
import domain.interactors.UpdateInteractor
import kotlinx.coroutines.runBlocking
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import net.evvotec.anymeeting.data.repository.storage.SettingsRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.RestServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdateCheckTest {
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
        val interactor = UpdateInteractor(UpdateRepositoryImpl(graph.firebirdApi), settings)

        // A newer release exists, but this version is still allowed.
        server.latestVersion = "1.300.0"
        server.minimumVersion = "1.200.0"
        assertFalse(runBlocking { interactor.checkForUpdate() })

        // The server stops allowing this version.
        server.minimumVersion = "1.260.0"
        assertTrue(runBlocking { interactor.checkForUpdate() })
        assertEquals("GET /api/MobileVersion", server.requests.last())
    }
}
