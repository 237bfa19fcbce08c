// Stand-in for Firebase Remote Config, which the Maven registry does not serve: only the members
// the app calls. Values come from the defaults the app sets from its XML; no config server can be
// reached, so what it would publish is read from settings: a fetch activates each system property
// `firebase.remoteconfig.<key>` as <key>.
package com.google.firebase.remoteconfig

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.internal.DefaultsXmlParser

class FirebaseRemoteConfig private constructor(private val context: Context) {

    private val activated = LinkedHashMap<String, String>()

    val all: Map<String, FirebaseRemoteConfigValue>
        get() = synchronized(activated) { activated.mapValues { FirebaseRemoteConfigValue(it.value) } }

    /** Fetch settings matter only to a config server, which cannot be reached from here. */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = Tasks.forResult(null)

    fun setDefaultsAsync(resourceId: Int): Task<Void?> {
        val defaults = DefaultsXmlParser.getDefaultsFromXml(context, resourceId)
        // Defaults go into the same map as activated values here, so calling this after
        // fetchAndActivate overwrites fetched values; the real client keeps defaults apart and
        // lets activated values win.
        synchronized(activated) { activated.putAll(defaults) }
        return Tasks.forResult(null)
    }

    /** Activates the published values (the settings); completes with false when there are none. */
    fun fetchAndActivate(): Task<Boolean> {
        val published = System.getProperties().stringPropertyNames().filter { it.startsWith(SERVER_SETTING) }
            .associate { it.removePrefix(SERVER_SETTING) to System.getProperty(it) }
        synchronized(activated) { activated.putAll(published) }
        return Tasks.forResult(published.isNotEmpty())
    }

    fun getString(key: String): String = synchronized(activated) { activated[key] } ?: ""

    fun getBoolean(key: String): Boolean = FirebaseRemoteConfigValue(getString(key)).asBoolean()

    fun getLong(key: String): Long = FirebaseRemoteConfigValue(getString(key)).asLong()

    companion object {
        private const val SERVER_SETTING = "firebase.remoteconfig."

        @Volatile
        private var instance: FirebaseRemoteConfig? = null

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance ?: synchronized(this) {
            instance ?: FirebaseRemoteConfig(FirebaseApp.getInstance().applicationContext).also { instance = it }
        }
    }
}
