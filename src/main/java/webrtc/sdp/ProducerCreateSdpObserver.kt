/*
 * Bridges an SDP create callback into a coroutine channel. On success it emits one Jsep built from
 * the description's type and text, then closes the channel; on failure it closes the channel with
 * an exception.
 */
package webrtc.sdp

import am.webrtc.SessionDescription
import errors.PeerConnectionException
import janus.message.Jsep
import kotlinx.coroutines.channels.ProducerScope
import net.evvotec.logger.AppLogger

class ProducerCreateSdpObserver(
	private val producerScope: ProducerScope<Jsep>,
	logger: AppLogger
) : LoggingSdpObserver(logger) {

	override fun onCreateSuccess(description: SessionDescription?) {
		super.onCreateSuccess(description)
		if (description != null) {
			producerScope.trySend(Jsep(description.type.canonicalForm(), description.description))
		}
		// The channel is closed even when the description is null, so the collector finishes with
		// no value instead of waiting.
		producerScope.close()
	}

	override fun onCreateFailure(s: String?) {
		super.onCreateFailure(s)
		producerScope.close(
			PeerConnectionException(12, "Sdp remote create failed. Reason:$s")
		)
	}
}
