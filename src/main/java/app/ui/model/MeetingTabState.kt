/*
 * UI state of one meeting tab; counter and description default to 0, and counterColor defaults to
 * the default counter background.
 */
package app.ui.model

import app.text2.ColorResource
import net.serverdata.newmeeting.R

data class MeetingTabState(
    val isSelected: Boolean,
    val isEnabled: Boolean,
    val displayAlert: Boolean,
    val counter: Int = 0,
    val description: Int = 0,
    val counterColor: ColorResource = ColorResource(R.color.default_meeting_tab_counter_background),
)
