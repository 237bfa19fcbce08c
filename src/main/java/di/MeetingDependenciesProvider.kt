/*
 * Serves as one javax.inject Provider that builds one of two objects depending on providerId. Each
 * get() call fetches its inputs fresh from the two generic providers and casts them to the types
 * that branch needs. So the providers wired in must match the providerId, or a ClassCastException
 * follows. The source module is only null-checked after both providers have been called, and every
 * call returns a new instance.
 */
package di

import android.content.Context
import com.google.gson.Gson
import java.util.Objects
import app.util.reflect.ClassBridge as JoinModule
import app.prefs.SessionPrefsStore
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import net.evvotec.anymeeting.join.api.JoinDependencies
import javax.inject.Provider
import session.UserInfoProvider as SessionScopedProvider

internal class MeetingDependenciesProvider(
    private val source: Any?,
    private val dependenciesProvider: Provider<*>,
    private val storageProvider: Provider<*>,
    val providerId: Int
) : Provider<Any> {

    // providerId 0 builds the meeting preferences from a context and Gson,
    // any other value builds the session provider from the join dependencies and storage
    override fun get(): Any {
        when (providerId) {
            0 -> {
                // The nullable cast lets a null source through; requireNonNull below then throws
                // NullPointerException.
                val module = source as ContextHolder?
                val context = dependenciesProvider.get() as Context
                val gson = storageProvider.get() as Gson
                Objects.requireNonNull(module)
                return PrefsStorage(context, gson, "PREF_MEETING")
            }
        }

        // Reached by every providerId other than 0, negative ones included; here the same
        // providers must yield join dependencies and a session store.
        val module = source as JoinModule?
        val dependencies = dependenciesProvider.get() as JoinDependencies
        val storage = storageProvider.get() as SessionPrefsStore
        Objects.requireNonNull(module)
        return SessionScopedProvider(
            dependencies.userInfoProvider,
            storage
        )
    }
}
