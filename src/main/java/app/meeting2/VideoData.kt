package app.meeting2

import android.util.Size
import net.evvotec.anymeeting.janus.data.model.peer.RtcPeerState
import app.media.projection.CaptureSession

// 所有人摄像头信息
data class VideoData(
    val attendeeId: Long,             // 当前 ID
    val attendeeName: String,         // 名字
    val avatarUrl: String,            // 头像
    val videoFeedId: Long?,           // 视频源 ID
    val isOutgoing: Boolean,          // 是否是本地
    val videoSink: CaptureSession?,   // 视频连接
    val isConnected: Boolean,       // 连接状态
    val isFeedSwitching: Boolean,   // 是否正在切换视频源
    val isEnabled: Boolean,
    val state: RtcPeerState,
    val frameSize: Size?,
    val isFrontFacing: Boolean?
)
