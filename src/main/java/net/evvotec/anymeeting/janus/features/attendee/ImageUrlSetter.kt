/*
 * Setter that writes a fixed image URL into an attendee in place.
 */
package net.evvotec.anymeeting.janus.features.attendee

import model.Attendee

internal class ImageUrlSetter(private val imageUrl: String) : (Attendee) -> Unit {

    override fun invoke(attendee: Attendee) {
        attendee.imageUrl = imageUrl
    }

}
