/*
 * Keeps the audio status of every current subscriber connection in step with a status source.
 * collect picks that source, combines it with the subscriber list flow, and on each new list or
 * new status applies the latest status to every connection in the latest list, emitting Unit
 * downstream each time.
 */
package net.evvotec.anymeeting.janus.features.media.video

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus
import net.evvotec.anymeeting.janus.features.media.peer.connection.PeerConnectionSubscriber

class ObserveAudioStateFlow(
        private val manager: VideoInManager,
        private val subscribersFlow: Flow<List<PeerConnectionSubscriber>>
) {

    suspend fun collect(collector: FlowCollector<Unit>, audioMuted: Boolean) {
        // When audioMuted is true, the status follows the manager's audioMute flag; otherwise a
        // single DISABLED value is used, so only new subscriber lists cause further updates.
        val audioMutedFlow = when {
            audioMuted -> AudioStatusMapper(manager.audioMute)
            else -> flowOf(AudioStatus.DISABLED)
        }
        // combine applies nothing until both flows have emitted at least once, and emitAll
        // suspends until the combined flow completes or is cancelled.
        collector.emitAll(
                subscribersFlow
                        .combine(audioMutedFlow) { connectionsList: List<PeerConnectionSubscriber>, audioMutedStatus: AudioStatus ->
                            connectionsList.forEach { connection ->
                                connection.setAudioStatus(audioMutedStatus)
                            }
                        }
        )
    }

}
