/*
 * Shows the settings navigation list with rows for bandwidth, advanced and debug settings, and
 * forwards a tap on a row to the first enclosing ISettingNavigationCallback it finds.
 * onViewCreated sets the row titles and click listeners, then sets the debug row's visibility from
 * the debug mode flag in the "PREF_DEBUG" preferences. It also registers itself on those
 * preferences, so onSharedPreferenceChanged can show or hide the debug row when that flag changes
 * later, such as when it is toggled on the debug settings screen.
 */
package net.evvotec.anymeeting.common.ui.settings

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import net.evvotec.anymeeting.common.R
import net.evvotec.anymeeting.common.databinding.SettingsNavigationFragmentBinding
import net.evvotec.anymeeting.common.ui.BaseNestedFragment
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty

class SettingNavigationContentFragment : BaseNestedFragment(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    override val binding: SettingsNavigationFragmentBinding? by FragmentViewBindingProperty {
        SettingsNavigationFragmentBinding.inflate(it)
    }

    // Finds the nearest parent fragment implementing the callback, falling back to the activity
    private fun onSettingsClicked(callbackAction: (ISettingNavigationCallback) -> Unit) {
        var fragment: Fragment? = parentFragment
        // Walks up the whole parent chain, so a callback on any ancestor fragment takes precedence
        // over the activity; with no match anywhere the tap is dropped.
        while (fragment != null && fragment !is ISettingNavigationCallback) {
            fragment = fragment.parentFragment
        }
        val callback = fragment as? ISettingNavigationCallback ?: activity as? ISettingNavigationCallback
        callback?.let(callbackAction)
    }

    /**
     * The View parameter exists only so the function reference matches setOnClickListener.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onBandwidthSettingsClicked(view: View) =
        onSettingsClicked(ISettingNavigationCallback::onOpenBandwidthSettings)

    @Suppress("UNUSED_PARAMETER")
    private fun onAdvancedSettingsClicked(view: View) =
        onSettingsClicked(ISettingNavigationCallback::onOpenAdvancedSettings)

    @Suppress("UNUSED_PARAMETER")
    private fun onDebugSettingsClicked(view: View) =
        onSettingsClicked(ISettingNavigationCallback::onOpenDebugSettings)

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        // Without an attached context the key can't be resolved, so the change is ignored.
        val keyDebug = context?.getString(R.string.settings_key_debug_mode) ?: return
        when (key) {
            keyDebug -> binding?.debug?.root?.visibility =
                if (prefs?.getBoolean(keyDebug, false) == true) View.VISIBLE else View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is the same preferences file that SettingsDebugContentFragment uses for its debug
        // settings.
        val sharedPrefs = context?.getSharedPreferences("PREF_DEBUG", Context.MODE_PRIVATE)

        binding?.bandwidth?.apply {
            title.setText(R.string.screen_bandwidth_settings)
            root.setOnClickListener(::onBandwidthSettingsClicked)
        }

        binding?.advanced?.apply {
            title.setText(R.string.screen_advanced_settings)
            root.setOnClickListener(::onAdvancedSettingsClicked)
        }

        binding?.debug?.apply {
            title.setText(R.string.settings_debug_category)
            val debugContext = context
            // The row stays hidden unless the preferences and a context are both available and the
            // debug mode flag is true.
            root.visibility =
                if (sharedPrefs != null && debugContext != null &&
                    sharedPrefs.getBoolean(debugContext.getString(R.string.settings_key_debug_mode), false)
                ) View.VISIBLE else View.GONE
            sharedPrefs?.registerOnSharedPreferenceChangeListener(this@SettingNavigationContentFragment)
            root.setOnClickListener(::onDebugSettingsClicked)
        }
    }
}
