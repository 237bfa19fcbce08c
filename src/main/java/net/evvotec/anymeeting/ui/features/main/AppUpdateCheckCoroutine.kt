/*
 * Coroutine body that checks with the view model whether the given update info should start an
 * update, and if so starts the update flow through the update manager on the main dispatcher. If
 * that throws IntentSender.SendIntentException, it logs the failure and asks the view model to
 * check again with requestCode raised by one.
 */
package net.evvotec.anymeeting.ui.features.main

import android.app.Activity
import android.content.IntentSender
import androidx.lifecycle.viewModelScope
import com.google.android.play.core.appupdate.a_2
import com.google.android.play.core.appupdate.b_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AppUpdateCheckCoroutine(
    private val viewModel: MainActivityViewModel,
    private val updateInfo: a_2,
    private val updateManager: b_2,
    private val activity: Activity,
    private val requestCode: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (viewModel.shouldStartUpdate(updateInfo)) {
            // Launched in viewModelScope rather than the passed scope, so the update attempt is
            // tied to the view model's lifetime.
            viewModel.viewModelScope.launch(Dispatchers.Main) {
                try {
                    updateManager.b(updateInfo, activity)
                } catch (e: IntentSender.SendIntentException) {
                    viewModel.logger.e("App update failed, retry #$requestCode", e)
                    // requestCode doubles as the retry count: with 2 the retry passes 3, and a
                    // failure at 3 is only logged.
                    if (requestCode < 3) {
                        viewModel.checkAppUpdateAvailable(activity, requestCode + 1)
                    }
                }
            }
        }
    }
}
