/*
 * Turns each attendee collection into one id for the wrapped collector.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import kotlinx.coroutines.flow.FlowCollector
import net.evvotec.anymeeting.janus.data.model.attendee.ContentType

internal class PrimaryScreenShareCollector(private val collector: FlowCollector<Long?>): FlowCollector<Collection<o8.Attendee2>> {
    override suspend fun emit(value: Collection<o8.Attendee2>) {
        // Takes the first attendee with a non-null contentType other than SCREENSHARE; no match or
        // a non-numeric id emits null.
        collector.emit(value.find {
            it.contentType != null && it.contentType != ContentType.SCREENSHARE
        }?.id?.toLongOrNull())
    }
}
