/*
 * In-memory content record, not serializable, where contentId and type may be null.
 */
package attendee

data class Content(
  val ownerId: String,
  val contentId: Long?,
  val type: ContentType?,
  val status: ContentState,
  val isCurrentUser: Boolean,
)
