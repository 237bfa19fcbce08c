/*
 * Intent initializer that targets MEETING through the mapper and adds the meeting tab to open.
 */
package meeting.notification

import android.content.Intent
import app.ui.model.MeetingTab
import net.evvotec.anymeeting.common.ui.NavigationTarget

internal class MeetingTabIntent(
    private val mapper: NotificationNavigationMapper,
    private val tab: MeetingTab
) : Function1<Intent, Unit> {
    override fun invoke(intent: Intent) {
        mapper.putNavigationTarget(intent, NavigationTarget.MEETING)
        // Stores the tab's ordinal, so whoever reads it must map it back with the same MeetingTab
        // order.
        intent.putExtra(
            "target_meeting_tab",
            tab.ordinal
        )
    }
}
