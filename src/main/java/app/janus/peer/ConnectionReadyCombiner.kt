/*
 * Yields true only when the peer state is connected and the send-video event is present with value
 * true; a null event gives false.
 */
package app.janus.peer

import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import janus.event.SendVideoToFs

internal class ConnectionReadyCombiner : suspend (RtcPeerState, SendVideoToFs?) -> Boolean {
    override suspend fun invoke(state: RtcPeerState, sendVideo: SendVideoToFs?): Boolean {
        return state.isConnected && sendVideo?.value == true
    }
}
