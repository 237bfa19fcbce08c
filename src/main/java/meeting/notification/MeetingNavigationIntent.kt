/*
 * Intent initializer that only marks the intent, through the mapper, with the MEETING navigation
 * target.
 */
package meeting.notification

import android.content.Intent
import net.evvotec.anymeeting.common.ui.NavigationTarget

internal class MeetingNavigationIntent(
    private val mapper: NotificationNavigationMapper
) : Function1<Intent, Unit> {
    override fun invoke(intent: Intent) {
        mapper.putNavigationTarget(intent, NavigationTarget.MEETING)
    }
}
