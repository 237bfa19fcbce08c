/*
 * Exposes any upstream flow as a Flow of Int, and on every collect call collects upstream afresh
 * through InitInlinedMap2Collector.
 */
package net.evvotec.anymeeting.janus.features.media.video.config

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class InitInlinedMap2(
    private val upstream: Flow<*>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(InitInlinedMap2Collector(collector))
    }
}
