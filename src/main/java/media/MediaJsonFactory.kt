/*
 * Reads the Gson provider on each get, so each converter gets whatever Gson that provider then
 * supplies.
 */
package media

import app.chat.emoji.EmojiConverter
import com.google.gson.Gson
import javax.inject.Provider

/**
 * Builds the chat message mapper (EmojiConverter) from the meeting Gson.
 */
class MediaJsonFactory(private val gsonProvider: Provider<Gson>) : Provider<EmojiConverter> {
    override fun get(): EmojiConverter = EmojiConverter(gsonProvider.get())
}
