/*
 * Coroutine body, launched by SettingsViewModel.onScreenLoaded, that asks the view model's
 * profileInteractor to refresh its info.
 */
package net.evvotec.anymeeting.ui.features.settings

import kotlinx.coroutines.CoroutineScope

internal class ScreenLoadedCoroutine(private val viewModel: SettingsViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.profileInteractor.refreshInfo()
    }
}
