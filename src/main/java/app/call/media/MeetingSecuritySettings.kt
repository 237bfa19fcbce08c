/*
 * Serializable meeting permissions; every flag is mutable and has a default, so keys missing from
 * the input decode to those defaults.
 */
package app.call.media

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sharing, auto-lock and private chat default off, the rest on; chat and notes serialize as
 * canUseMeetingChat and canUseMeetingNotes.
 */
@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.settings.MeetingSecuritySettings")
public data class MeetingSecuritySettings(
  public var canMuteOthers: Boolean = true,
  public var canUnmuteAudio: Boolean = true,
  public var canUnmuteWebcam: Boolean = true,
  public var canShareScreenOrVideo: Boolean = false,
  @SerialName("canUseMeetingChat")
  public var canUseChat: Boolean = true,
  @SerialName("canUseMeetingNotes")
  public var canUseNotes: Boolean = true,
  public var autoLockMeeting: Boolean = false,
  public var canUseMeetingPrivateChat: Boolean = false,
)
