// Stand-in for Firebase Remote Config, which the Maven registry does not serve: only the members
// the app calls. No config server can be reached, so a fetch activates nothing new and every value
// comes from the defaults the app sets from its XML.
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
        synchronized(activated) { activated.putAll(defaults) }
        return Tasks.forResult(null)
    }

    /** Completes with false: there is no newer fetched config to activate. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    fun getString(key: String): String = synchronized(activated) { activated[key] } ?: ""

    fun getBoolean(key: String): Boolean = FirebaseRemoteConfigValue(getString(key)).asBoolean()

    fun getLong(key: String): Long = FirebaseRemoteConfigValue(getString(key)).asLong()

    companion object {
        @Volatile
        private var instance: FirebaseRemoteConfig? = null

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance ?: synchronized(this) {
            instance ?: FirebaseRemoteConfig(FirebaseApp.getInstance().applicationContext).also { instance = it }
        }
    }
}
