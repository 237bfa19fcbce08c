/*
 * Looks up the attendee whose id equals the numeric talker id and publishes it on the active
 * talker stream, or null when publishing is off; the match is also returned.
 */
package net.evvotec.anymeeting.janus.features.media.video

import net.evvotec.anymeeting.janus.util.emitIfNotNull
import session.ActiveSessionRecord

internal suspend fun VideoInManager.observeVideoData2(talkerId: String?, attendees: List<ActiveSessionRecord>): ActiveSessionRecord? {
    // A null or non-numeric talkerId never matches, so findTalker is null; "42" matches the first
    // attendee with id 42.
    val findTalker = attendees.firstOrNull { attendee -> talkerId?.toLongOrNull()?.let { attendee.id == it } == true }
    // The talker is only published while the active talker view is enabled
    if (attendees.isNotEmpty() && activeTalkerVideoManager.isEnabled()) {
        activeTalkerMutable.emitIfNotNull(findTalker)
    } else {
        activeTalkerMutable.emit(null)
    }
    return findTalker
}
