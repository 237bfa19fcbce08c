/*
 * Keeps only the session records whose id is in the given set, in their original list order.
 */
package net.evvotec.anymeeting.janus.features.media.video

import s9.ActiveSessionRecord

class FilterActiveSessions {

    operator fun invoke(ids: Set<Long>, sessions: List<ActiveSessionRecord>): List<ActiveSessionRecord> = sessions.filter {
        ids.contains(it.id)
    }
}
