/*
 * Each collection collects the attendee source through PrimaryScreenShareCollector, emitting one
 * id or null per attendee update.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PrimaryScreenShareFlow(private val source: Flow<Collection<o8.Attendee2>>) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        source.collect(PrimaryScreenShareCollector(collector))
    }
}
