/*
 * A stateless singleton provider: every get returns a new mapper, and create returns the object
 * itself.
 */
package media

import app.chat.emoji.ConferenceStateMapper
import javax.inject.Provider

/**
 * Builds the meeting API data mapper (ConferenceStateMapper), which takes no dependencies.
 */
object ChatEmojiFactory : Provider<ConferenceStateMapper> {
    override fun get(): ConferenceStateMapper = ConferenceStateMapper()

    @JvmStatic
    fun create(): ChatEmojiFactory = this
}
