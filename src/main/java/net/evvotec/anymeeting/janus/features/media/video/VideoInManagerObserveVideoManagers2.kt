/*
 * Passes changed attendees straight to the grid video manager's onAttendeesChanged handler.
 */
package net.evvotec.anymeeting.janus.features.media.video

import grid.GridVideoManager
import session.ActiveSessionRecord

internal suspend fun GridVideoManager.observeVideoManagers2(attendees: Collection<ActiveSessionRecord>) = onAttendeesChanged(attendees)
