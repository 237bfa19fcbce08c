/*
 * Handles a finished remote config fetch: only on success does it activate the fetched values,
 * then it passes the activation task to RemoteConfigManager.onActivateComplete, and it ignores
 * failures.
 */
package app.api

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig

object RemoteConfigFetchListener : OnCompleteListener<Any> {
    override fun onComplete(fetchTask: Task<Any>) {
        if (fetchTask.isSuccessful) {
            Firebase.remoteConfig
                .activate()
                .addOnCompleteListener(RemoteConfigManager::onActivateComplete)
        }
    }
}
