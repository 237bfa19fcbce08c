/*
 * Maps a lock event to its meetingLocked flag.
 */
package app.network

import janus.model.meeting.MeetingLocked

internal class ObserveLockCollector {

    fun observeLock(lock: MeetingLocked): Boolean {
        return lock.meetingLocked
    }
}
