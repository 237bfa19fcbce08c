/*
 * Builds a set-attendee-audio client event with an optional attendee id, a mute flag and an
 * optional prompt flag, and encodes it with lenient Json.
 */
package app.mute

import app.events.ClientEvent
import app.meeting.session.JsonConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

internal class RequestMicMute(
  attendantId: Long? = null,
  mute: Boolean,
  playPrompt: Boolean? = null
) : ClientEvent<RequestMicMute.Data>("set-attendee-audio", Data(attendantId, mute, playPrompt)) {

  @Serializable
  @SerialName("net.evvotec.anymeeting.janus.data.model.node.message.attendee.RequestMicMute.Data")
  class Data(val attendantId: Long? = null, val mute: Boolean, val playPrompt: Boolean? = null)

  override fun toJson(): String {
    /**
     * Encodes message cast to Data, so any other payload type is encoded as null.
     */
    return JsonConfig.lenientJson.encodeToString(message as? Data)
  }


}
