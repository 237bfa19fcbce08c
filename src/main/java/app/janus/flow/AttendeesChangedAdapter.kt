/*
 * Forwards each attendee collection it receives to the grid pager's onAttendeesChanged.
 */
package app.janus.flow

import app.video.pager.VideoGridPager

class AttendeesChangedAdapter(private val receiver: VideoGridPager) {
    suspend operator fun invoke(collection: Collection<*>) {
        receiver.onAttendeesChanged(collection)
    }
}
