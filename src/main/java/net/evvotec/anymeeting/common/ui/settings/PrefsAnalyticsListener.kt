/*
 * Reports changes to selected settings as a "setting_change" analytics event, tagged with a type
 * label and the new value. The watched keys are read from string resources once at construction,
 * and onSharedPreferenceChanged matches each changed key against them. The two video quality keys
 * send a string value, and the four toggles send 0 or 1.
 */
package net.evvotec.anymeeting.common.ui.settings

import android.content.Context
import android.content.SharedPreferences

import net.evvotec.anymeeting.common.R
import net.evvotec.logger.Analytics

class PrefsAnalyticsListener(context: Context) : SharedPreferences.OnSharedPreferenceChangeListener {

    private val keyWifi: String = context.getString(R.string.settings_key_bandwidth_video_wifi)
    private val keyCellular: String = context.getString(R.string.settings_key_bandwidth_video_cellular)
    private val useDSCP: String = context.getString(R.string.settings_key_advanced_dscp)
    private val useTurn: String = context.getString(R.string.settings_key_advanced_turn_servers)
    private val hwAEC: String = context.getString(R.string.settings_key_advanced_hw_aec)
    private val connectionService: String = context.getString(R.string.settings_key_advanced_connection_service)

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        // Keys not listed here, including a null key, fall through without logging anything.
        when (key) {
            keyWifi -> Analytics.logEvent("setting_change") {
                putString("type", "wifi quality")
                putString("value_string", getVideoQuality(preferences, key))
            }
            keyCellular -> Analytics.logEvent("setting_change") {
                putString("type", "cellular quality")
                putString("value_string", getVideoQuality(preferences, key))
            }
            useDSCP -> Analytics.logEvent("setting_change") {
                putString("type", "use dscp")
                putInt("value_number", getBooleanAsInt(preferences, key))
            }
            useTurn -> Analytics.logEvent("setting_change") {
                putString("type", "use turn")
                putInt("value_number", getBooleanAsInt(preferences, key))
            }
            hwAEC -> Analytics.logEvent("setting_change") {
                putString("type", "use aec")
                putInt("value_number", getBooleanAsInt(preferences, key))
            }
            connectionService -> Analytics.logEvent("setting_change") {
                putString("type", "use connection service")
                putInt("value_number", getBooleanAsInt(preferences, key))
            }
        }
    }

    /**
     * A stored true gives 1; false, a missing entry, a null key or null preferences all give 0.
     */
    private fun getBooleanAsInt(preferences: SharedPreferences?, key: String?): Int {
        return if (preferences?.getBoolean(key ?: return 0, false) == true) 1 else 0
    }

    /**
     * Only the stored strings "1", "2" and "3" pass through unchanged; any other value, a missing
     * entry or null input is reported as "default", so a stored "5" is sent as "default".
     */
    private fun getVideoQuality(preferences: SharedPreferences?, key: String?): String {
        val quality = preferences?.getString(key ?: return "default", null)
        return when (quality) {
            "1", "2", "3" -> quality
            else -> "default"
        }
    }
}
