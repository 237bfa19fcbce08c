package app.meeting2

// 投屏展示需要的信息
data class ScreenShareInfo(
    val requesterName: String?,
    val screenShareStarted: Boolean
)
