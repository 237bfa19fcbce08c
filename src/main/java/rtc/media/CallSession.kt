/*
 * Descriptions are created and applied through Flows the caller collects. createOffer and
 * createAnswer emit a Jsep or null, and the two set methods emit a Boolean. Connection events come
 * through stateProvider and capture through sinkHolder. The local and remote data channels appear
 * through two nullable StateFlows. dispose ends the session.
 */
package rtc.media

import app.call.config.VideoPublisherConfig
import app.media.projection.CaptureSession
import janus.message.Jsep
import janus.trickle.IceCandidate2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * One peer connection of the meeting (app.webrtc.RtcPeer): descriptions, candidates, local and
 * remote tracks, data channels and stats.
 */
interface CallSession {
    val dataChannelStateFlow: StateFlow<DataChannelWrapper?>
    val remoteDataChannelStateFlow: StateFlow<DataChannelWrapper?>
    val stateProvider: CallEvents
    val sinkHolder: CaptureSession

    fun createOffer(receiveAudio: Boolean, receiveVideo: Boolean, iceRestart: Boolean): Flow<Jsep?>
    fun createAnswer(receiveAudio: Boolean, receiveVideo: Boolean, iceRestart: Boolean): Flow<Jsep?>
    fun setLocalDescription(jsep: Jsep): Flow<Boolean>
    fun setRemoteDescription(jsep: Jsep): Flow<Boolean>
    fun addIceCandidate(candidate: IceCandidate2)
    fun setMediaEnabled(kind: String, enabled: Boolean)
    fun setTrackEnabledByKind(kind: String, enabled: Boolean)
    fun limitSenderPriority()
    fun setVideoConfig(config: VideoPublisherConfig)
    fun getBufferedAmount(): Long
    fun getStatsJsonString(): Flow<String?>
    fun dispose()
}
