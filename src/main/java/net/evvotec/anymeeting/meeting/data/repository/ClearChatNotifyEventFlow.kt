/*
 * Turns each Unit signal from the source flow into an Event(true). Every collect starts a fresh
 * collection of the source.
 */
package net.evvotec.anymeeting.meeting.data.repository

import app.livedata3.Event
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ClearChatNotifyEventFlow(
    private val source: Flow<Unit>
) : Flow<Event<Boolean>> {
    override suspend fun collect(collector: FlowCollector<Event<Boolean>>) =
        source.collect(ClearChatNotifyEventFlowCollector(collector))
}
