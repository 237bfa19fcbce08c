/*
 * A serializable stats event with free-form extra JSON. Its note defaults to "stats" and its
 * version to 0 under the key "v", and toJson encodes it.
 */
package belmevan

import app.meeting.session.JsonConfig
import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonElement

@Serializable
data class BelmeVanCreateStatsEvent(
    val env: String,
    val text: String,
    val extra: JsonElement,

    val items: List<String>,
    val session: String,
    @Required val note: String = "stats",
    @Required @SerialName("v") val version: Int = 0,
) : BelmeVanEvent2() {
  override fun toJson(): String {
    with(JsonConfig.lenientJson) {
      // The labelled this is needed because plain this inside with refers to the Json instance.
      return encodeToString(this@BelmeVanCreateStatsEvent)
    }
  }
}
