/*
 * Supplies the empty slot array for the combining flow, sized to the number of flows, so each
 * flow's latest record has its own position.
 */
package net.evvotec.anymeeting.janus.features.media.video

import kotlinx.coroutines.flow.Flow
import s9.ActiveSessionRecord

class FlattenToListArrayFactory(
    private val flows: Array<Flow<ActiveSessionRecord>>
) : () -> Array<ActiveSessionRecord?> {

    override fun invoke(): Array<ActiveSessionRecord?> {
        return arrayOfNulls(flows.size)
    }
}
