/*
 * Invokable wrapper that forwards a SIP command to the peer connection's handleCommand and returns
 * its job.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import fa.SipCommand
import kotlinx.coroutines.Job

internal class StartInHandleCommandReference(private val receiver: PeerConnectionBase) {
    operator fun invoke(command: SipCommand): Job = receiver.handleCommand(command)
}
