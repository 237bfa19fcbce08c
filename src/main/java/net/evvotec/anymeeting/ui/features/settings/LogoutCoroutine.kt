/*
 * Coroutine body that awaits logout on the auth repository and only then posts the global logout
 * navigation action. postValue lets it run off the main thread.
 */
package net.evvotec.anymeeting.ui.features.settings

import domain.interactors.AuthInteractor
import kotlinx.coroutines.CoroutineScope
import net.serverdata.newmeeting.R

internal class LogoutCoroutine(private val viewModel: SettingsViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        (viewModel.authRepository as AuthInteractor).performLogout()
        viewModel.navigationAction.postValue(R.id.action_global_logout)
    }
}
