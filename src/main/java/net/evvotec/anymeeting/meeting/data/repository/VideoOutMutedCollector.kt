/*
 * Reduces each upstream value to a muted flag: a null value means muted, and any non-null value
 * means not muted.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.FlowCollector

class VideoOutMutedCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val muted = value == null
        collector.emit(muted)
    }
}
