/*
 * Preference screen built from R.xml.settings_bandwidth and stored in the "PREF_USER" file. A
 * PrefsAnalyticsListener is registered on that file in onCreate and removed in onDestroy.
 */
package net.evvotec.anymeeting.common.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import net.evvotec.anymeeting.common.R;

public final class SettingBandwidthContentFragment extends PreferenceFragmentCompat {

    /**
     * Held in a field because SharedPreferences keeps its change listeners only weakly.
     */
    private PrefsAnalyticsListener prefsListener;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Created once per fragment instance, and stays null if no Context is attached.
        if (prefsListener == null) {
            Context context = getContext();
            prefsListener = context != null ? new PrefsAnalyticsListener(context) : null;
        }
        // By now super.onCreate has run onCreatePreferences, so this is the "PREF_USER" file.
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

        setPreferencesFromResource(R.xml.settings_bandwidth, rootKey);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        if (sharedPreferences != null) {
            // Must be the same listener instance that onCreate registered, or that listener stays
            // subscribed.
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(prefsListener);
        }
    }
}
