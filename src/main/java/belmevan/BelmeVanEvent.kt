/*
 * A serializable event with a mandatory timestamp under the key "ts". Its note defaults to "on"
 * and its version "v" to 0, and toJson encodes it with JsonConfig.lenientJson.
 */
package belmevan

import app.meeting.session.JsonConfig
import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
data class BelmeVanEvent(
    val env: String,
    val text: String,

    val items: List<String>,
    val session: String,
    @Required val note: String = "on",
    @SerialName("ts") val time: Long,
    @Required @SerialName("v") val version: Int = 0,
) : BelmeVanEvent2() {
  override fun toJson(): String {
    with(JsonConfig.lenientJson) {
      // The labelled this selects the event, since the receiver inside with is the Json instance.
      return encodeToString(this@BelmeVanEvent)
    }
  }
}
