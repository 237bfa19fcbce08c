/*
 * Multi-share options; every flag defaults to false, so an instance built with no arguments turns
 * all of them off.
 */
package app.call.media

public data class MultiShareConfig(
  public val isAllowed: Boolean = false,
  public val shouldShowPrompt: Boolean = false,
  public val multiShareRecording: Boolean = false,
)
