/*
 * A Provider that serves two bindings, chosen by the index it was built with.
 */
package factories

import app.chat.emoji.MediaService
import javax.inject.Provider
import kotlinx.coroutines.Dispatchers

/**
 * Picks the binding by index: 0 the audio device mapper, any other index the dispatcher the meeting
 * REST calls run on.
 */
class IndexedProvider2<T>(private val module: Any, val index: Int) : Provider<T> {
    /**
     * Index 0 builds a new MediaService on every get; every other index returns the shared
     * Dispatchers.IO.
     */
    @Suppress("UNCHECKED_CAST")
    override fun get(): T = when (index) {
        0 -> MediaService()
        else -> Dispatchers.IO
    } as T
}
