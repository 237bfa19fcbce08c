/*
 * Turns a set-description callback into a one-shot channel result. Success sends true and closes
 * the channel; failure closes it with an exception carrying the reason.
 */
package webrtc.sdp

import errors.PeerConnectionException
import kotlinx.coroutines.channels.ProducerScope
import net.evvotec.logger.AppLogger

class ProducerSetSdpObserver(
	private val producerScope: ProducerScope<Boolean>,
	logger: AppLogger,
) : LoggingSdpObserver(logger) {

	override fun onSetSuccess() {
		super.onSetSuccess()
		// The callback cannot suspend, so trySend is used, and its result is not checked.
		producerScope.trySend(true)
		producerScope.close()
	}

	override fun onSetFailure(s: String?) {
		super.onSetFailure(s)
		producerScope.close(
			PeerConnectionException(12, "Sdp remote set failed. Reason:$s")
		)
	}
}
