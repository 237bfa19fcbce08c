package net.evvotec.anymeeting.meeting.data.repository

import app.livedata3.Event
import kotlinx.coroutines.flow.FlowCollector

/**
 * The type parameter lets this collector accept any upstream value, since the value itself is
 * ignored.
 */
class ClearChatNotifyEventFlowCollector<in T>(
    private val downstream: FlowCollector<Event<Boolean>>
) : FlowCollector<T> {
    // Every upstream value becomes a fresh "clear chat" event.
    override suspend fun emit(value: T) {
        downstream.emit(Event(true))
    }
}
