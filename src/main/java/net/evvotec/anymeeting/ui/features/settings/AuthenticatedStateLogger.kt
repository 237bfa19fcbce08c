/*
 * Fills an analytics bundle with key "authenticated" set to "true" or "false" from whether the
 * view model's auth repository reports an active account.
 */
package net.evvotec.anymeeting.ui.features.settings

import android.os.Bundle
import domain.interactors.AuthInteractor

internal class AuthenticatedStateLogger(private val viewModel: SettingsViewModel) : (Bundle) -> Unit {
    override operator fun invoke(bundle: Bundle) {
        bundle.putString("authenticated", (viewModel.authRepository as AuthInteractor).hasActiveAccount().toString())
    }
}
