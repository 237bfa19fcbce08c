/*
 * Serializable record of a meeting lock: a nullable host display name and whether join requests
 * are allowed.
 */
package app.call.media

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.settings.LockHostInfo")
public data class LockHostInfo(
  public val hostDisplayName: String?,
  public val allowJoinRequests: Boolean,
)
