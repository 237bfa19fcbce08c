/*
 * Sends StatusRequest(10) over the socket only when the attendee state passes d5.a_2.P, the
 * attendee exists and is enabled, and no screen share info is present.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

import attendees.LocalAttendee
import requests.StatusRequest
import sharing.ScreenShareInfo

internal suspend fun ScreenShareOutManager.onFlowsChanged(attendee: LocalAttendee?, screenShare: ScreenShareInfo?) {
    if (!(d5.a_2.P(attendee?.state) && attendee != null && attendee.isEnabled && screenShare == null)) return
    socketConnection.send(StatusRequest(10))
}
