/*
 * Wraps a flow of nullable settings snapshots so collectors receive only the non-null ones, with a
 * fresh filtering collector per collection.
 */
package net.evvotec.anymeeting.janus.features.emoji

import settings.SettingsSnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class EmojiManagerObserveEmojiMapNotNull1(private val source: Flow<SettingsSnapshot?>) : Flow<SettingsSnapshot> {

    override suspend fun collect(collector: FlowCollector<SettingsSnapshot>) {
        source.collect(EmojiManagerObserveEmojiMapNotNull1Collector(collector))
    }
}
