/*
 * Declares a settings screen whose layout comes entirely from its view binding, inflated through
 * FragmentViewBindingProperty. It adds no listeners, only shows the toolbar title, and reports its
 * analytics name as settings_bandwidth.
 */
package net.evvotec.anymeeting.ui.features.settings.features.bandwidth

import app.bindings.screens.FragmentSettingsBandwidthBinding
import dagger.hilt.android.AndroidEntryPoint
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty

@AndroidEntryPoint
class BandwidthSettingsFragment : Hilt_BandwidthSettingsFragment() {

    override val binding: FragmentSettingsBandwidthBinding? by FragmentViewBindingProperty<FragmentSettingsBandwidthBinding>(
        FragmentSettingsBandwidthBinding::inflate
    )

    override val analyticScreenName: String = "settings_bandwidth"

    override fun initToolbar() {
        setToolbarTitleVisibility(true)
    }
}
