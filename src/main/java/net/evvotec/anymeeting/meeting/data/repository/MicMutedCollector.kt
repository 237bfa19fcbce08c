/*
 * Passes each incoming mic-muted flag through MicMuteMapper.mapMicMuted and emits the mapped
 * Boolean downstream, one output per input.
 */
package net.evvotec.anymeeting.meeting.data.repository

import mapper.MicMuteMapper
import kotlinx.coroutines.flow.FlowCollector

internal class MicMutedCollector(
    private val downstream: FlowCollector<Boolean>,
    private val micMuteMapper: MicMuteMapper,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        downstream.emit(micMuteMapper.mapMicMuted(value))
    }
}
