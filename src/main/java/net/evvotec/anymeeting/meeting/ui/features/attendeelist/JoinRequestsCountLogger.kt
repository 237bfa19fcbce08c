package net.evvotec.anymeeting.meeting.ui.features.attendeelist

import android.os.Bundle

import net.evvotec.logger.Analytics

/**
 * A function object so callers can pass the logger wherever a Bundle consumer is expected.
 */
object JoinRequestsCountLogger : (Bundle) -> Unit {
    override fun invoke(bundle: Bundle) {
        Analytics.addAnalyticsJoinRequestsCount(bundle)
    }

}
