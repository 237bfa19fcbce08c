/*
 * Wraps a nullable screen-share notification flow so that each collection maps values into
 * Event-wrapped payloads through ScreenShareNotificationCollector, with null notifications
 * becoming events with null payloads.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import notification.ScreenShareNotification
import app.livedata3.Event
import screenshare.ScreenShareNotificationPayload

class ScreenShareNotificationFlow(
    private val upstream: Flow<ScreenShareNotification?>,
    private val repository: MeetingRepository
) : Flow<Event<ScreenShareNotificationPayload?>> {

    override suspend fun collect(collector: FlowCollector<Event<ScreenShareNotificationPayload?>>) {
        upstream.collect(ScreenShareNotificationCollector(collector, repository))
    }
}
