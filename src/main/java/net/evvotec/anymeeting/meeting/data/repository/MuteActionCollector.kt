/*
 * Turns each MuteRequest into a MuteAction through the repository's mapper, reading isHost afresh
 * on every emission so the host state at that moment is used.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.FlowCollector
import mute.MuteRequest
import model.MuteAction

internal class MuteActionCollector(
    private val downstream: FlowCollector<MuteAction>,
    private val repository: MeetingRepository,
) : FlowCollector<MuteRequest> {

    override suspend fun emit(value: MuteRequest) {
        return downstream.emit(repository.mapper().toMuteAction(value, repository.isHost()))
    }
}
