/*
 * Builds the debug settings screen from R.xml.settings_debug, stored in the "PREF_DEBUG"
 * preferences file. It wires in the environment picker and a build info entry that shares its text
 * when tapped. A PrefsAnalyticsListener watches the same preferences from onCreate until
 * onDestroy.
 */
package net.evvotec.anymeeting.common.ui.settings

import android.os.Bundle

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import java.text.SimpleDateFormat
import java.util.Date

import net.evvotec.anymeeting.common.R

import okhttp3.internal.toLongOrDefault

import app.navigation.ClipboardUtils

class SettingsDebugContentFragment : PreferenceFragmentCompat() {

    private var prefsListener: PrefsAnalyticsListener? = null
    private val envConfigPrefProvider = EnvConfigPrefProvider()

    /**
     * Formatted once, when the fragment is constructed; trimMargin strips the indentation up to
     * each pipe.
     */
    private val debugInfo: String =
        """
        |Branch: remotes/origin/master
        |Revision: 3b413670b85f4980a57ab43dbaa6536ebb752702
        |Build time: ${SimpleDateFormat("yyyy-MM-dd HH:mmZ").format(Date("1663571329255".toLongOrDefault(0L)))}
        |
        """.trimMargin()

    private val debugReportSubject = "Build report"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after super.onCreate, which calls onCreatePreferences, so the listener is
        // registered on the "PREF_DEBUG" preferences and not on the default file.
        prefsListener = prefsListener ?: context?.let { PrefsAnalyticsListener(it) }
        preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(prefsListener)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        with(preferenceManager) {
            sharedPreferencesName = "PREF_DEBUG"
            setStorageDefault()
        }

        setPreferencesFromResource(R.xml.settings_debug, rootKey)

        envConfigPrefProvider.attachTo(preferenceManager)

        findPreference<Preference>(getString(R.string.settings_key_debug_info))?.apply {
            summary = debugInfo
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                ClipboardUtils.shareText(context,
                    subject = debugReportSubject,
                    text = "\n\n${it.summary}"
                )
                return@OnPreferenceClickListener true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(prefsListener)
    }
}
