/*
 * Exposes a nullable settings-snapshot flow as a non-null one; each collect call subscribes to the
 * source through a null-skipping collector.
 */
package net.evvotec.anymeeting.janus.features.emoji

import settings.SettingsSnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class EmojiManagerObserveRaiseHandMapNotNull1(private val source: Flow<SettingsSnapshot?>) : Flow<SettingsSnapshot> {

    override suspend fun collect(collector: FlowCollector<SettingsSnapshot>) {
        source.collect(EmojiManagerObserveRaiseHandMapNotNull1Collector(collector))
    }
}
