/*
 * Wraps a flow of raw annotation events as a flow of drawing items, converting each value as it is
 * collected. Draw events become DrawEvent values carrying coordinates, canvas size, an action and
 * the viewer attendant id, while points become DrawPosition values.
 */
package net.evvotec.anymeeting.meeting.data.repository

import drawing.DrawItem
import drawing.DrawPosition
import events.RawDrawEvent
import events.RawEvent
import events.RawPoint
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import mapper.EventSource
import net.evvotec.anymeeting.meeting.domain.model.annotation.DrawEvent

// Maps raw annotation events to drawing items; draw events without a known action are skipped.
private class MapNotNullFlow(private val upstream: Flow<RawEvent>, private val eventSource: EventSource) :
    Flow<DrawItem> {
    /**
     * Nothing is read from upstream until a downstream collector calls collect, and each value is
     * converted and passed on in that same coroutine.
     */
    override suspend fun collect(collector: FlowCollector<DrawItem>) {
        upstream.collect(object : FlowCollector<RawEvent> {
            override suspend fun emit(value: RawEvent) {
                val result = when (value) {
                    is RawDrawEvent -> {
                        DrawEvent(
                            value.clientX(),
                            value.clientY(),
                            value.canvasWidth(),
                            value.canvasHeight(),
                            when {
                                // Up is checked before down, then move, and `== true` treats a
                                // null flag as false. With no match, `return` leaves only this
                                // emit call, so the event is dropped and collection continues.
                                value.hasAction() -> when {
                                    value.isUp() == true -> DrawEvent.Action.UP
                                    value.isDown() == true -> DrawEvent.Action.DOWN
                                    value.isMove() == true -> DrawEvent.Action.MOVE
                                    else -> null
                                }
                                else -> null
                            } ?: return,
                            value.viewerAttendantId()
                        )
                    }

                    is RawPoint -> {
                        DrawPosition(value.x(), value.y())
                    }
                }
                // Because emit suspends here, a slow downstream collector also pauses reading from
                // upstream.
                collector.emit(result)
            }
        })
    }
}
