/*
 * Builds a new PrefsStorage on every get(), with the context and Gson pulled from their providers
 * at each call. The two branches differ only in the preferences name, so the stores they return
 * are kept apart.
 */
package di

import android.content.Context
import com.google.gson.Gson
import java.util.Objects
import net.evvotec.anymeeting.common.data.cache.PrefsStorage
import javax.inject.Provider

internal class PrefsStorageProvider(
    private val module: ContextHolder,
    private val contextProvider: Provider<Context>,
    private val gsonProvider: Provider<Gson>,
    val providerId: Int
) : Provider<PrefsStorage> {

    // providerId 0 gives the debug preferences, any other value the user preferences
    override fun get(): PrefsStorage {
        when (providerId) {
            0 -> {
                val context = contextProvider.get()
                val gson = gsonProvider.get()
                Objects.requireNonNull(module)
                return PrefsStorage(context, gson, "PREF_DEBUG")
            }
        }
        // Any providerId other than 0, negative values included, ends up here.
        val context = contextProvider.get()
        val gson = gsonProvider.get()
        Objects.requireNonNull(module)
        return PrefsStorage(context, gson, "PREF_USER")
    }
}
