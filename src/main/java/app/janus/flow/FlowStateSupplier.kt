package app.janus.flow

import video.VideoOutManager

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

internal class FlowStateSupplier(
    private val manager: VideoOutManager,
) : () -> Flow<Boolean> {
    override fun invoke(): Flow<Boolean> {
        // Only changes of the connected state pass, as from a state flow, so a new camera
        // connection still being set up (not connected yet) is not taken for a lost one.
        return manager.connectedFlow.distinctUntilChanged()
    }
}
