/*
 * Supplies PrefsStorage under the "PREF_MEETING" name, built from a Context and Gson fetched from
 * their providers on each get.
 */
package providers

import android.content.Context
import com.google.gson.Gson
import javax.inject.Provider
import net.evvotec.anymeeting.common.data.cache.PrefsStorage

class MeetingPrefsProvider(
    private val module: ContextModule,
    private val contextProvider: Provider<Context>,
    private val gsonProvider: Provider<Gson>
) : Provider<PrefsStorage> {
    override fun get(): PrefsStorage {
        val context = contextProvider.get()
        val gson = gsonProvider.get()
        // Every call builds a new PrefsStorage, so callers needing one shared instance must hold
        // onto it.
        return PrefsStorage(context, gson, "PREF_MEETING")
    }
}
