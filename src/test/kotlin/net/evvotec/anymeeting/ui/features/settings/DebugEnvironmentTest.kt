/*
 * Checks that the debug settings view model asks for a restart only when the stored debug
 * environment changes. It wires the view model over real interactors on a sign-in graph and
 * preference stores. Each debugInfo emission is fed back into onEnvConfigChanged, and uiState
 * emissions are counted. Writing another environment into the debug preferences must then produce
 * exactly one.
 */
package net.evvotec.anymeeting.ui.features.settings

import android.app.Application
import android.os.Looper
import app.data.repository.UpdateRepositoryImpl
import auth.SignInGraph
import com.google.gson.Gson
import domain.interactors.AuthInteractor
import domain.interactors.UpdateInteractor
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import net.evvotec.anymeeting.data.repository.storage.SettingsRepository
import net.evvotec.anymeeting.ui.features.settings.features.debugsettings.DebugSettingsViewModel
import net.serverdata.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DebugEnvironmentTest {

    @Test
    fun choosingAnotherEnvironmentAsksForARestart() {
        val context = RuntimeEnvironment.getApplication()
        val graph = SignInGraph(context)
        val gson = Gson()
        // The debug store is kept in a variable because the test writes the environment into it
        // later.
        val debugPrefs = PrefsStorage(context, gson, "PREF_DEBUG")
        val settings = SettingsRepository(PrefsStorage(context, gson, "PREF_USER"), PrefsStorage(context, gson, "PREF_APP"), debugPrefs)
        val viewModel = DebugSettingsViewModel(
            UpdateInteractor(UpdateRepositoryImpl(graph.firebirdApi), settings),
            AuthInteractor(graph.accountProvider, graph.authService)
        )
        // As DebugSettingsFragment does: each environment emission is handed back to the view model.
        viewModel.debugInfo.observeForever { viewModel.onEnvConfigChanged() }
        val restarts = mutableListOf<Unit>()
        // Each uiState emission counts as one restart request.
        viewModel.uiState.observeForever { restarts.add(it) }
        shadowOf(Looper.getMainLooper()).idle()
        // The environment in use is shown: no restart.
        assertEquals(emptyList<Unit>(), restarts)

        // Writing QA under the debug environment key makes debugInfo emit again, which in turn
        // drives onEnvConfigChanged.
        debugPrefs.storeString(R.string.settings_key_debug_environment, "QA")
        shadowOf(Looper.getMainLooper()).idle()
        // One environment change gives exactly one restart request.
        assertEquals(listOf(Unit), restarts)
    }
}
