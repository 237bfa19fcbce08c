/*
 * Primary publisher settings for an optional ActiveShare.
 */
package app.call.config

import rtc.media.ActiveShare

class SourcePublisherConfig(
    private val enabled: Boolean,
    val source: ActiveShare?,
    publisherConfig: VideoPublisherConfig,
) : BasePublisherConfig(
    publisherConfig = publisherConfig,
    isPrimary = true,
) {
    override fun hasSource() = source != null

    /**
     * Independent of hasSource, so a present source may still be disabled.
     */
    fun isEnabled() = enabled
}
