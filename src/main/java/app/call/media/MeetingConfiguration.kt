/*
 * Meeting settings with no serializer; only the two video-quality fields are var and can change
 * after construction.
 */
package app.call.media

public data class MeetingConfiguration(
  public var videoQualityWifi: VideoQuality,
  public var videoQualityCellular: VideoQuality,
  public val playMutePrompts: Boolean,
  public val isMuted: Boolean,
  public val micVolume: Int,
  public val isMeetingLocked: Boolean,
  public val filterType: BackgroundEffect,
)
