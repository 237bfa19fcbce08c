/*
 * Selector function that maps an RtcConnection to its incomingChannels value.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import l8.RtcConnection

internal object DataChannelInSelector : (RtcConnection) -> Any? {
    override fun invoke(connection: RtcConnection): Any? = connection.incomingChannels
}
