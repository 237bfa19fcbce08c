package providers

import android.content.Context
import com.google.gson.Gson
import javax.inject.Provider
import net.evvotec.anymeeting.common.data.cache.PrefsStorage

class UserPrefsProvider(
    private val module: ContextModule,
    private val contextProvider: Provider<Context>,
    private val gsonProvider: Provider<Gson>
) : Provider<PrefsStorage> {
    override fun get(): PrefsStorage {
        val context = contextProvider.get()
        val gson = gsonProvider.get()
        // User settings are stored under their own name, apart from meeting and debug preference
        // files.
        return PrefsStorage(context, gson, "PREF_USER")
    }
}
