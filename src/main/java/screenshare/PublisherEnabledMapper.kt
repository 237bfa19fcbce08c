/*
 * True only when started and a config exists that has a source.
 */
package screenshare

import app.call.config.CapturerConfig

class PublisherEnabledMapper(private val manager: ScreenShareOutManager) {

    fun map(started: Boolean, config: CapturerConfig?) = started && config != null && config.hasSource
}
