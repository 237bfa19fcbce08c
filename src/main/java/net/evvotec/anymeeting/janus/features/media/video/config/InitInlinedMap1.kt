/*
 * Exposes any upstream flow as a Flow of Boolean, and on every collect call collects upstream
 * afresh through InitInlinedMap1Collector.
 */
package net.evvotec.anymeeting.janus.features.media.video.config

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class InitInlinedMap1(
    private val upstream: Flow<*>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(InitInlinedMap1Collector(collector))
    }
}
