package app.janus.flow

import errors.WrappedException

class ClearCapturerAction(

    private val owner: VideoOutManager

) : suspend (WrappedException) -> Unit {

    override suspend fun invoke(
        error: WrappedException
    ) {

        // Any error clears the room id; the error itself is not inspected.
        owner.roomIdState.value = null
    }
}
