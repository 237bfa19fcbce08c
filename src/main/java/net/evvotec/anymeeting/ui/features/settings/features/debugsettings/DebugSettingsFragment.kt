/*
 * Runs a debug settings screen driven by DebugSettingsViewModel. It observes debugInfo and uiState
 * for the lifetime of the view, passes every debugInfo emission back to the view model, and ends
 * the process on any uiState emission.
 */
package net.evvotec.anymeeting.ui.features.settings.features.debugsettings

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import app.bindings.screens.SettingsDebugBinding as FragmentSettingsDebugBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlin.system.exitProcess
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import app.flow.ToastUtils

@AndroidEntryPoint
class DebugSettingsFragment : Hilt_DebugSettingsFragment() {
    private val viewModel: DebugSettingsViewModel by viewModels()

    override val binding: FragmentSettingsDebugBinding? by FragmentViewBindingProperty<FragmentSettingsDebugBinding>(
        FragmentSettingsDebugBinding::inflate
    )

    override fun initToolbar() {
        setToolbarTitleVisibility(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.debugInfo.observe(viewLifecycleOwner, ::onEnvConfigChanged)
        // The emitted value is ignored, so any uiState emission counts as a request to restart.
        viewModel.uiState.observe(viewLifecycleOwner) { exitApp() }
    }

    private fun onEnvConfigChanged(info: String) {
        viewModel.onEnvConfigChanged()
    }

    private fun exitApp() {
        context?.let {
            ToastUtils.show(it, "Restart required")
            // The toast is queued just before the process exits with status 0, so the user has to
            // relaunch the app. When context is null, neither step runs.
            exitProcess(0)
        }
    }
}
