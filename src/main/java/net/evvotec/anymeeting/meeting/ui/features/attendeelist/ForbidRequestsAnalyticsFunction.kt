/*
 * A function object that writes the forbid_requests flag into an analytics Bundle, then passes
 * that bundle to Analytics.addAnalyticsJoinRequestsCount.
 */
package net.evvotec.anymeeting.meeting.ui.features.attendeelist

import android.os.Bundle
import net.evvotec.logger.Analytics

internal class ForbidRequestsAnalyticsFunction(
    private val forbidRequests: Boolean,
) : (Bundle) -> Unit {
    override fun invoke(bundle: Bundle) {
        bundle.putBoolean("forbid_requests", forbidRequests)
        Analytics.addAnalyticsJoinRequestsCount(bundle)
    }
}
