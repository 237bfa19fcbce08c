/*
 * A function object that returns the manager's video config flow when invoked.
 */
package net.evvotec.anymeeting.janus.features.media.video

import kotlinx.coroutines.flow.Flow

private class ObserveCapturerVideoConfig(private val manager: VideoOutManager) : () -> Flow<*> {

    override fun invoke(): Flow<*> = manager.videoConfig
}
