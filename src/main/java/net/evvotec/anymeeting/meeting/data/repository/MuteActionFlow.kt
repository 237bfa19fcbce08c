/*
 * Presents an upstream flow of mute requests as a flow of MuteAction; each collect wraps the
 * downstream collector in a new MuteActionCollector bound to the repository.
 */
package net.evvotec.anymeeting.meeting.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import mute.MuteRequest
import model.MuteAction

internal class MuteActionFlow(
    private val upstream: Flow<MuteRequest>,
    private val repository: MeetingRepository,
) : Flow<MuteAction> {
    override suspend fun collect(collector: FlowCollector<MuteAction>) {
        upstream.collect(MuteActionCollector(collector, repository))
    }
}
