/*
 * Builds a set-attendee-audio client event whose payload names an attendee and always asks for
 * muting, then serializes that payload with the shared lenient Json settings.
 */
package app.mute

import app.events.ClientEvent
import app.meeting.session.JsonConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

internal class RequestAttendeeMute(
  attendantId: String
) : ClientEvent<RequestAttendeeMute.AttendeeMute>("set-attendee-audio", AttendeeMute(attendantId)) {

  @Serializable
  @SerialName("net.evvotec.anymeeting.janus.data.model.node.message.attendee.RequestAttendeeMute.AttendeeMute")
  class AttendeeMute(val attendantId: String? = null, val mute: Boolean) {

    /**
     * The outer class calls this constructor, so mute is always true there.
     */
    constructor(attendantId: String?) : this(attendantId, true)

  }

  override fun toJson(): String {
    return JsonConfig.lenientJson.encodeToString(data as? AttendeeMute)
  }

}
