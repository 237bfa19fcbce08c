/*
 * Turns groups of attendee ids into groups of session records, keeping each group's order and
 * size, so every id yields exactly one record.
 */
package net.evvotec.anymeeting.janus.features.media.video

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import session.ActiveSessionRecord

internal suspend fun observeVideoData3(sessions: List<ActiveSessionRecord>, idGroups: List<List<Number>>): List<List<ActiveSessionRecord>> = idGroups.map { sub ->
    sub.map { attendeeId ->
        // Ids without a known session get a disposed placeholder record
        sessions.firstOrNull { session -> session.id == attendeeId.toLong() } ?: ActiveSessionRecord(
            attendeeId.toLong(),
            attendeeId.toLong(),
            false,
            null,
            RtcPeerState.DISPOSED,
            false
        )
    }
}
