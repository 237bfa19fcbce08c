package screenshare

import app.video.pager.VideoSelection

internal class AttendeesChangedFunction(private val videoSelection: VideoSelection) {
    /**
     * Forwards each attendee collection to the video selection.
     */
    suspend fun invoke(attendees: Collection<BaseAttendee>) {
        // Each collection is passed on as received, with no filtering or deduplication here.
        videoSelection.onAttendeesChanged(attendees)
    }
}
