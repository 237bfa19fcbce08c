/*
 * Implements the WebRTC SDP observer callbacks by logging them, successes at debug level and
 * failures at warning level. It is open so subclasses can add behavior and still call super for
 * the log line.
 */
package webrtc.sdp

import am.webrtc.SdpObserver
import am.webrtc.SessionDescription
import net.evvotec.logger.AppLogger

open class LoggingSdpObserver(private val logger: AppLogger) : SdpObserver {

	override fun onCreateSuccess(description: SessionDescription?) {
		// Escaping newlines puts the multi-line SDP on one log line; a null description logs as
		// null.
		val sdpText = description?.description?.replace("\n", "\\n")
		logger.d("onCreateSuccess ${description?.type} $sdpText")
	}

	override fun onSetSuccess() {
		logger.d("onSetSuccess")
	}

	override fun onCreateFailure(s: String?) {
		logger.w("onCreateFailure $s")
	}

	override fun onSetFailure(s: String?) {
		logger.w("onSetFailure $s")
	}

}
