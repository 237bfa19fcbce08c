/*
 * Shows a screen with three links. Tapping any of them opens its URL, read from string resources,
 * through ClipboardUtils.openUrl, and then logs its own analytics event. The click listeners are
 * attached in onViewCreated after super.onViewCreated has run. The screen reports its analytics
 * name as about_screen.
 */
package net.evvotec.anymeeting.ui.features.settings.features.about

import android.os.Bundle
import android.view.View
import app.bindings.screens.FragmentAboutBinding
import dagger.hilt.android.AndroidEntryPoint
import app.navigation.ClipboardUtils
import net.serverdata.newmeeting.R
import net.evvotec.anymeeting.common.ui.lifecycle.FragmentViewBindingProperty
import net.evvotec.logger.Analytics

@AndroidEntryPoint
class AboutFragment : Hilt_AboutFragment() {

    override val binding: FragmentAboutBinding? by FragmentViewBindingProperty(FragmentAboutBinding::inflate)

    override val analyticScreenName: String = "about_screen"

    override fun initToolbar() {
        setToolbarTitleVisibility(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each listener is a method reference that takes the clicked View. The safe calls skip
        // wiring a listener when the binding or that view is null.
        binding?.endUserLicense?.setOnClickListener(this::onLicenseAgreementClicked)
        binding?.privacyPolicy?.setOnClickListener(this::onPrivacyPolicyClicked)
        binding?.openSourceNotice?.setOnClickListener(this::onOpenSourceNoticeClicked)
    }

    internal fun onLicenseAgreementClicked(view: View) {
        // When the fragment is detached, context is null and no URL opens, but the event below is
        // still logged.
        context?.let {
            ClipboardUtils.openUrl(it, getString(R.string.url_license_agreement))
        }

        Analytics.logEvent("Mobile App - Privacy Policy - Open End User License Agreement")
    }

    internal fun onPrivacyPolicyClicked(view: View) {
        context?.let {
            ClipboardUtils.openUrl(it, getString(R.string.url_privacy_policy))
        }

        Analytics.logEvent("Mobile App - Privacy Policy - Open Privacy Policy")
    }

    fun onOpenSourceNoticeClicked(view: View) {
        context?.let {
            ClipboardUtils.openUrl(it, getString(R.string.url_open_source_notice))
        }

        Analytics.logEvent("Mobile App - Privacy Policy - Open Source Notice")
    }
}
