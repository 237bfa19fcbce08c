/*
 * Flow adapter that, on each collection, feeds the upstream Boolean flow through
 * AudioStatusMapCollector, so collectors receive AudioStatus values instead of raw flags.
 */
package net.evvotec.anymeeting.janus.features.media.video

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.peer.AudioStatus

class AudioStatusMapper(
        private val upstream: Flow<@JvmSuppressWildcards Boolean>
) : Flow<AudioStatus> {

    override suspend fun collect(collector: FlowCollector<AudioStatus>) {
        upstream.collect(AudioStatusMapCollector(collector))
    }

}
