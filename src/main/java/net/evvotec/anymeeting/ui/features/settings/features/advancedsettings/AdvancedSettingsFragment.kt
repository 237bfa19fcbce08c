/*
 * Declares a settings screen whose layout comes entirely from its view binding, inflated through
 * FragmentViewBindingProperty. It adds no listeners, only shows the toolbar title, and reports its
 * analytics name as advanced_settings.
 */
package net.evvotec.anymeeting.ui.features.settings.features.advancedsettings

import app.bindings.screens.FragmentSettingsAdvancedBinding
import dagger.hilt.android.AndroidEntryPoint
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty

@AndroidEntryPoint
class AdvancedSettingsFragment : Hilt_AdvancedSettingsFragment() {

    override val binding: FragmentSettingsAdvancedBinding? by FragmentViewBindingProperty<FragmentSettingsAdvancedBinding>(
        FragmentSettingsAdvancedBinding::inflate
    )

    override val analyticScreenName: String = "advanced_settings"

    override fun initToolbar() {
        setToolbarTitleVisibility(true)
    }
}
