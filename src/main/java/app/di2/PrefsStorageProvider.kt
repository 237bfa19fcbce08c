/*
 * Supplies either a PrefsStorage or a client made by ClassBridge, depending on which constructor
 * ran. The single valueProvider field holds the Gson provider in mode 0 or the module in mode 1,
 * and get() casts it back according to mode.
 */
package app.di2

import android.content.Context
import app.util.reflect.ClassBridge
import com.google.gson.Gson
import javax.inject.Provider
import net.evvotec.anymeeting.common.data.cache.PrefsStorage

class PrefsStorageProvider : Provider<Any> {

    private val valueProvider: Any
    private val contextProvider: Provider<*>

    // 0: builds a PrefsStorage from the context and Gson providers, 1: delegates to the module
    val mode: Int

    constructor(contextProvider: Provider<*>, gsonProvider: Provider<*>) {
        mode = 0
        this.contextProvider = contextProvider
        valueProvider = gsonProvider
    }

    constructor(module: ClassBridge, contextProvider: Provider<*>) {
        mode = 1
        valueProvider = module
        this.contextProvider = contextProvider
    }

    override fun get(): Any? {
        // The context is fetched in both modes. Mode 0 throws on a null context or Gson, while
        // mode 1 passes a possibly null context on to createClient.
        val context = contextProvider.get() as Context?
        return when (mode) {
            0 -> PrefsStorage(
                context!!,
                ((valueProvider as Provider<*>).get() as Gson?)!!,
                "PREF_USER"
            )

            else -> (valueProvider as ClassBridge).createClient(context)
        }
    }
}
