/*
 * Captures a speaking flag and applies it through setSpeaking to each attendee it receives.
 */
package net.evvotec.anymeeting.janus.features.attendee

import model.Attendee2

internal class AttendeeSetSpeaking(
    private val isSpeaking: Boolean,
): Function1<Attendee2, Unit> {

    override fun invoke(subscriber: Attendee2) {
        subscriber.setSpeaking(isSpeaking)
    }
}
