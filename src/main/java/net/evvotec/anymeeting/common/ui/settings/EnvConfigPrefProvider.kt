/*
 * Fills the debug environment list with one entry per Configuration constant, showing
 * humanReadableName while storing the constant's name, and supplies the summary text. attachTo
 * must run after the preferences are inflated, since it looks the preference up by key and does
 * nothing when it is absent.
 */
package net.evvotec.anymeeting.common.ui.settings

import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager

import config.server.ServerConfig

import net.evvotec.anymeeting.common.R
import net.evvotec.anymeeting.common.data.model.Configuration

class EnvConfigPrefProvider : Preference.SummaryProvider<ListPreference> {

    fun attachTo(preferenceManager: PreferenceManager) {
        val preference = preferenceManager.findPreference<ListPreference>(
            preferenceManager.context.getString(R.string.settings_key_debug_environment)
        )
        preference?.entries = Configuration.values().map { it.humanReadableName }.toTypedArray()
        preference?.entryValues = Configuration.values().map { it.name }.toTypedArray()
        preference?.summaryProvider = this
        // Each call overwrites the stored choice with the current ServerConfig environment.
        preference?.value = ServerConfig.environment.name
    }

    override fun provideSummary(preference: ListPreference): CharSequence {
        val value = preference.value
        // An unset or unknown stored name falls back to ServerConfig.environment instead of
        // letting valueOf throw.
        val environment = value?.let { runCatching { Configuration.valueOf(it) }.getOrNull() }
            ?: ServerConfig.environment
        return environment.humanReadableName
    }
}
