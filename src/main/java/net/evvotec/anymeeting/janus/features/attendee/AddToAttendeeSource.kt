/*
 * Adds one attendee to the shared attendee state through an atomic flow update.
 */
package net.evvotec.anymeeting.janus.features.attendee

import kotlinx.coroutines.flow.update
import model.Attendee

internal inline fun AttendeeManager.addToAttendeeSource(attendee: Attendee) =
    attendeeSource.update { state -> state.withAttendee(attendee) }
