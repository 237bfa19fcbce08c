/*
 * Preference screen built from R.xml.settings_advanced in the "PREF_USER" file. It hides the
 * connection service option outside its API range and forwards preference changes to a
 * PrefsAnalyticsListener, which is registered in onCreate and removed in onDestroy.
 */
package net.evvotec.anymeeting.common.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import net.evvotec.anymeeting.common.R;

public final class SettingsAdvancedContentFragment extends PreferenceFragmentCompat {

    private PrefsAnalyticsListener prefsListener;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Context context = getContext();
        // Without a Context the listener is neither created nor registered.
        if (context == null) {
            return;
        }
        PrefsAnalyticsListener prefsAnalyticsListener = this.prefsListener;
        // Reuses an existing listener so that repeated onCreate calls register the same instance.
        this.prefsListener = prefsAnalyticsListener == null ? new PrefsAnalyticsListener(context) : prefsAnalyticsListener;
        // super.onCreate already ran onCreatePreferences, so this is the "PREF_USER" file.
        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        if (sharedPreferences != null) {
            sharedPreferences.registerOnSharedPreferenceChangeListener(prefsListener);
        }
    }

    @Override
    public final void onCreatePreferences(Bundle bundle, String rootKey) {
        PreferenceManager preferenceManager = getPreferenceManager();
        preferenceManager.setSharedPreferencesName("PREF_USER");
        preferenceManager.setStorageDefault();
        setPreferencesFromResource(R.xml.settings_advanced, rootKey);

        // The connection service option applies only to API levels 26 through 30.
        Preference preference = findPreference(getString(R.string.settings_key_advanced_connection_service));
        // A layout without this key leaves visibility untouched.
        if (preference != null) {
            int sdkVersion = Build.VERSION.SDK_INT;
            // Example: SDK 30 shows the option, while 25 and 31 hide it.
            preference.setVisible(26 <= sdkVersion && sdkVersion < 31);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        if (sharedPreferences != null) {
            // Removes the instance registered in onCreate so it stops receiving changes.
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(prefsListener);
        }
    }
}
