/*
 * Logs the error callbacks of the WebRTC audio device module, for both recording and playback, as
 * warnings through one logger. Each callback only writes a line named after itself and then
 * returns; none rethrows or changes any state. One instance can serve as both the record and the
 * track error callback.
 */
package app.webrtc

import am.webrtc.audio.JavaAudioDeviceModule
import net.evvotec.logger.AppLogger
import net.evvotec.logger.LoggerFactory

class AudioDeviceErrorLogger : JavaAudioDeviceModule.AudioRecordErrorCallback, JavaAudioDeviceModule.AudioTrackErrorCallback {
    /**
     * Created once for each instance with a fixed tag and category, and shared by all six
     * callbacks.
     */
    private val logger: AppLogger = LoggerFactory.createLogger("AudioDeviceErrorsCallback", "Media connection")
    
    override fun onWebRtcAudioRecordError(message: String) {
        this.logger.w("onWebRtcAudioRecordError $message")
    }
    
    override fun onWebRtcAudioRecordInitError(message: String) {
        this.logger.w("onWebRtcAudioRecordInitError $message")
    }
    
    override fun onWebRtcAudioTrackError(message: String) {
        this.logger.w("onWebRtcAudioTrackError $message")
    }
    
    override fun onWebRtcAudioTrackInitError(message: String) {
        this.logger.w("onWebRtcAudioTrackInitError $message")
    }
    
    /**
     * Start errors also carry an error code, which is logged before the message so the kind of
     * failure shows in the log.
     */
    override fun onWebRtcAudioRecordStartError(code: JavaAudioDeviceModule.AudioRecordStartErrorCode, message: String) {
        this.logger.w("onWebRtcAudioRecordStartError $code $message")
    }
    
    override fun onWebRtcAudioTrackStartError(code: JavaAudioDeviceModule.AudioTrackStartErrorCode, message: String) {
        this.logger.w("onWebRtcAudioTrackStartError $code $message")
    }
}
