/*
 * Turns each collection from the source flow into a Boolean by passing SettingsSelector itself as
 * the matcher to VideoInManagerSpecial2.
 */
package net.evvotec.anymeeting.janus.features.media.video

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import settings.SettingsSelector

class VideoInManagerSpecial1(private val it: Flow<Collection<*>>) :
    Flow<Boolean?> {
    override suspend fun collect(collector: FlowCollector<Boolean?>) {
        it.collect(VideoInManagerSpecial2(collector, SettingsSelector))
    }
}
