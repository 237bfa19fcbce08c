/*
 * Converts screen-share notifications into payloads holding their title and message, and wraps
 * each one in an Event for the downstream collector.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.extensions.livedata.toEvent
import notification.ScreenShareNotification
import app.livedata3.Event
import screenshare.ScreenShareNotificationPayload

class ScreenShareNotificationCollector(
    private val collector: FlowCollector<Event<ScreenShareNotificationPayload?>>,
    private val repository: MeetingRepository
) : FlowCollector<ScreenShareNotification?> {

    /**
     * A null notification still produces an Event, one wrapping a null payload, because toEvent is
     * applied after the null-safe let.
     */
    override suspend fun emit(value: ScreenShareNotification?) {
        collector.emit(
            value?.let {
                ScreenShareNotificationPayload(
                    title = it.title,
                    message = it.message
                )
            }.toEvent()
        )
    }
}
