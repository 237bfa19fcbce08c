/*
 * Passes changed attendees straight to the active talker video manager's onAttendeesChanged
 * handler and returns its result.
 */
package net.evvotec.anymeeting.janus.features.media.video

import net.evvotec.anymeeting.janus.features.media.video.pager.ActiveTalkerVideoManager
import session.ActiveSessionRecord

internal suspend fun ActiveTalkerVideoManager.observeVideoManagers3(attendees: Collection<ActiveSessionRecord>) = onAttendeesChanged(attendees)
