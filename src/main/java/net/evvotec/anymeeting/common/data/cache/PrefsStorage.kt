/*
 * Wraps one private SharedPreferences file, named at construction, with typed getters and setters.
 * Each key can be given as a raw string or as a string resource id resolved through the context.
 * Most writes use apply, while commitNow and clearUserPrefs use commit on the calling thread.
 * Objects are kept as Gson JSON strings and enums as ordinal strings. The observe methods return
 * LiveData that rereads a value whenever the file reports a change to its key, and it listens only
 * while the LiveData has active observers.
 */
package net.evvotec.anymeeting.common.data.cache

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.google.gson.Gson

/**
 * {@link Context#MODE_PRIVATE} file preferences wrapper with JSON storing support.
 */
class PrefsStorage(private val context: Context, private val gson: Gson, private val file: String) {

    /**
     * The file is opened on first use rather than at construction, so creating a PrefsStorage does
     * not read from disk.
     */
    private val prefs: SharedPreferences by lazy { context.getSharedPreferences(file, PREFS_MODE) }

    /**
     * Commits an empty edit synchronously, so the call blocks until the commit returns.
     */
    fun commitNow() {
        prefs.edit().commit()
    }

    @SuppressLint("ApplySharedPref")
    fun clearUserPrefs() {
        // Removes every key in this file, not only user-related ones, and blocks until the commit
        // finishes.
        prefs.edit().clear().commit()
    }

    fun storeInt(key: String, value: Int = 0) {
        prefs.edit().putInt(key, value).apply()
    }

    fun storeBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun storeString(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }

    /**
     * Writes the ordinal as text, so the third constant is stored as "2". Reordering the enum's
     * constants changes which value an existing stored entry maps back to.
     */
    fun <T : Enum<T>> storeEnumPref(@StringRes keyRes: Int, value: T) {
        storeString(keyRes, value.ordinal.toString())
    }

    fun storeLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    /**
     * Passing null removes the key, so a later getJsonData returns null instead of an older
     * object.
     */
    fun storeJsonData(data: Any?, key: String) {
        if (data == null) {
            prefs.edit().remove(key).apply()
        } else {
            prefs.edit().putString(key, gson.toJson(data)).apply()
        }
    }

    fun storeString(@StringRes keyId: Int, value: String?) {
        prefs.edit().putString(context.getString(keyId), value).apply()
    }

    fun getInt(key: String, defaultValue: Int = 0): Int = prefs.getInt(key, defaultValue)

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean = prefs.getBoolean(key, defaultValue)

    fun getString(key: String, defaultValue: String? = null): String? = prefs.getString(key, defaultValue)

    fun getString(@StringRes keyId: Int, defaultValue: String? = null): String? =
        prefs?.getString(context?.getString(keyId), defaultValue)

    fun getBoolean(@StringRes keyId: Int, defaultValue: Boolean = false): Boolean =
        prefs?.getBoolean(context?.getString(keyId), defaultValue) ?: defaultValue

    fun getLong(key: String, defaultValue: Long = 0): Long = prefs.getLong(key, defaultValue)

    // Enum prefs are stored as their ordinal
    inline fun <reified T : Enum<T>> getEnumPref(@StringRes keyId: Int, defaultValue: T): T =
        getString(keyId)?.toIntOrNull()?.let { enumValues<T>().getOrNull(it) } ?: defaultValue

    /**
     * Reads what storeJsonData wrote. When the key is absent, getString yields null, and Gson
     * returns null for a null input string.
     */
    fun <T> getJsonData(key: String, clazz: Class<T>): T? =
        gson.fromJson<T>(getString(key), clazz)

    fun observePrefBoolean(@StringRes keyId: Int, defaultValue: Boolean = false): LiveData<Boolean> =
        observePrefBoolean(context.getString(keyId), defaultValue)

    fun observePrefBoolean(key: String, defaultValue: Boolean = false): LiveData<Boolean> =
        observePref(key) { getBoolean(key, defaultValue) }

    fun observePrefString(
        @StringRes keyId: Int,
        defaultValue: String? = null,
        requestInitialValue: Boolean = true
    ): LiveData<String?> = observePrefString(context.getString(keyId), defaultValue, requestInitialValue)

    fun observePrefString(
        key: String,
        defaultValue: String? = null,
        requestInitialValue: Boolean = true
    ): LiveData<String?> =
        observePref(key, requestInitialValue) { getString(key, defaultValue) }

    fun observerPrefInt(key: String, defaultValue: Int = 0): LiveData<Int> =
        observePref(key) { getInt(key, defaultValue) }

    /**
     * Each change reruns getPrefValue, so the emitted value always comes from a fresh read and
     * never from the listener callback itself.
     */
    private fun <T> observePref(
        key: String,
        requestInitialValue: Boolean = true,
        getPrefValue: () -> T
    ): LiveData<T> =
        object : MediatorLiveData<T>() {
            // A null key, as reported when the file is cleared, also triggers a reread. This lets
            // observers see their defaults after clearUserPrefs.
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, k ->
                if (k == null || k == key) {
                    onChange()
                }
            }

            // Listening stops when the last active observer goes away, so changes made while the
            // LiveData is inactive produce no emissions.
            override fun onInactive() {
                prefs.unregisterOnSharedPreferenceChangeListener(listener)
                super.onInactive()
            }

            override fun onActive() {
                super.onActive()
                // With requestInitialValue false, a new or returning observer gets nothing until
                // the key next changes. Any value changed while the LiveData was inactive is not
                // delivered.
                if (requestInitialValue) {
                    onChange()
                }
                prefs.registerOnSharedPreferenceChangeListener(listener)
            }

            private fun onChange() {
                // postValue hands the value to the main thread, so this may run on any writer's
                // thread. Several quick changes can collapse into the latest value.
                postValue(getPrefValue())
            }
        }

    companion object {
        const val STRING_ARRAY_DELIMITER = '|'

        const val PREF_FILE_USER = "PREF_USER"
        const val PREF_FILE_DEBUG = "PREF_DEBUG"
        const val PREF_FILE_MEETING = "PREF_MEETING"
        const val PREF_USER_INFO = "USER_INFO"
        const val PREF_USER_FEATURES = "USER_FEATURES"
        const val PREF_LAST_EMAIL = "LAST_EMAIL"
        const val PREF_LAST_NAME = "LAST_NAME"
        const val MEETINGS_COUNT = "MEETINGS_COUNT"
        const val PREF_CALENDAR_PROVIDER = "PREF_CALENDAR_PROVIDER"
        const val END_USER_AGREEMENT_CONFIRMED = "END_USER_AGREEMENT_CONFIRMED"

        const val PREF_LAST_SHORTCUTS = "LAST_SHORTCUTS"
        const val PREF_MEETING_SETTINGS = "MEETING_SETTINGS"
        const val USE_HW_CODEC = "USE_HW_CODEC"
        const val MIC_VOLUME = "MIC_VOLUME"
        const val PLAY_MUTE_AUDIO_PROMPT = "PLAY_MUTE_AUDIO_PROMPT"
        const val PREF_DRIVING_MODE_VIEWED = "DRIVING_MODE_VIEWED"

        /**
         * Every file opened through this class uses private mode, readable only by this app.
         */
        const val PREFS_MODE = Context.MODE_PRIVATE

        const val VIDEO_FILTER_TYPE = "VIDEO_FILTER_TYPE"

        const val PREF_LAST_MEETING_ID = "LAST_MEETING_CODE"
        const val PREF_DEBUG_MODE = "DEBUG_MODE"

        const val LOGS_ID = "LOGS_ID"
        const val USE_CONNECTION_SERVICE = "USE_CONNECTION_SERVICE"
        const val HARDWARE_AEC_ENABLED = "HARDWARE_AEC_ENABLED"

        const val ICE_TRANSPORTS = "ICE_TRANSPORTS"

        const val PREF_DSCP_ENABLED = "DSCP"
    }
}
