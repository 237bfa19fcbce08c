package attendee

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable

/**
 * Input without "result" fails to decode rather than defaulting to true.
 */
@Serializable
// "result" is always encoded and must be present when decoding, despite its default.
class DisableJoinRequest(@Required val result: Boolean = true)
