/*
 * Returns the first connection whose attendeeId equals the given id, or null when the id is null
 * or nothing matches.
 */
package screenshare

import app.call.config.VideoConnectionInfo

internal fun findPrimaryShare(
    it: Long?,
    connList: List<VideoConnectionInfo>
): VideoConnectionInfo? = connList.find { attendee ->
    it?.takeIf { attendee.attendeeId == it } != null
}
