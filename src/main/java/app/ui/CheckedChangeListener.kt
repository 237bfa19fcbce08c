/*
 * One checked-change listener serves two screens, chosen by the mode it was built with.
 */
package app.ui

import android.widget.CompoundButton
import app.ui.consent.RequestConsentBinding
import net.evvotec.anymeeting.meeting.ui.features.settings.MeetingSettingsFragment

class CheckedChangeListener(
    @JvmField val target: Any,
    @JvmField val mode: Int,
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        // mode 0 serves the consent screen, any other mode the meeting settings
        when (mode) {
            0 -> {
                // The target must match the mode; any other type throws ClassCastException on the
                // first toggle.
                val binding = target as RequestConsentBinding
                binding.acceptButton.isEnabled = checked
            }
            else -> MeetingSettingsFragment.onFirstSwitchChanged(target as MeetingSettingsFragment, button, checked)
        }
    }
}
