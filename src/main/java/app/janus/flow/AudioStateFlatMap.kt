/*
 * For each enabled flag, pushes one audio state onto every subscriber connection: the connection
 * list is combined with either the owner's mute-driven state or a fixed DISABLED value, and each
 * new pair applies that state to all connections.
 */
package app.janus.flow

import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus
import app.janus.peer.PeerConnectionSubscriber
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class AudioStateFlatMap(

    private val upstream:
    Flow<List<PeerConnectionSubscriber>>,

    private val owner: VideoInManager

) : suspend (
    FlowCollector<Any?>,
    Boolean
) -> Unit {

    override suspend fun invoke(
        collector: FlowCollector<Any?>,
        enabled: Boolean
    ) {

        val state = if (enabled) {

            AudioStateFlow(owner.audioMute)
        } else {

            flowOf(AudioStatus.DISABLED)
        }

        // Applies the latest audio state to every connection.
        collector.emitAll(

            combine(
                upstream,
                state
            ) { connections, audio ->

                connections.forEach {

                    // combine waits until both flows have emitted once, then reruns on any change,
                    // so newly arrived connections also get the latest state.
                    it.setAudioStatus(audio)
                }
            }
        )
    }
}
