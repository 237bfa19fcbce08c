/*
 * Converts each Boolean muted flag into an AudioStatus through AudioStatus.fromMuted and passes
 * that status on to the wrapped collector.
 */
package net.evvotec.anymeeting.janus.features.media.video

import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus

class AudioStatusMapCollector(
        private val collector: FlowCollector<AudioStatus>
) : FlowCollector<@JvmSuppressWildcards Boolean> {

    override suspend fun emit(value: Boolean) {
        collector.emit(AudioStatus.fromMuted(value))
    }

}
