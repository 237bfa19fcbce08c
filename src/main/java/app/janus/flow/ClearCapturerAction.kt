/*
 * On any wrapped error, clears the owner's room id; the error itself is not inspected.
 */
package app.janus.flow

import video.VideoOutManager

import errors.WrappedException

class ClearCapturerAction(

    private val owner: VideoOutManager

) : suspend (WrappedException) -> Unit {

    override suspend fun invoke(
        error: WrappedException
    ) {

        owner.getRoomId().value = null
    }
}
