/*
 * Reports the size of the receiver collection to Analytics as the join-requests count.
 */
package net.evvotec.anymeeting.meeting.data.repository

import net.evvotec.logger.Analytics

private suspend inline fun Collection<*>.trackJoinRequestsCount() {
    Analytics.setJoinRequestsCount(count())
}
