/*
 * Plain video-feed limit state; both fields default to null, meaning not yet known.
 */
package app.call.media

public data class MaxVideoFeed(
  public val isLimitReached: Boolean? = null,
  public val limit: Int? = null,
)
