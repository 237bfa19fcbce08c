/*
 * Intent initializer that targets MEETING through the mapper and asks for the incoming
 * screen-share screen.
 */
package meeting.notification

import android.content.Intent
import app.ui.model.ScreenKind
import net.evvotec.anymeeting.common.ui.NavigationTarget

internal class ScreenShareIntent(
    private val mapper: NotificationNavigationMapper
) : Function1<Intent, Unit> {
    override fun invoke(intent: Intent) {
        mapper.putNavigationTarget(intent, NavigationTarget.MEETING)
        // Stores the enum ordinal, so the reader must decode it with the same ScreenKind order.
        intent.putExtra(
            "target_meeting_screen",
            ScreenKind.SCREEN_SHARE_IN.ordinal
        )
    }
}
