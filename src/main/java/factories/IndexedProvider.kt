/*
 * A single Provider class that serves three bindings, chosen by the index it was created with.
 */
package factories

import app.chat.emoji.MediaServiceFactory
import app.chat.emoji.ParticipantMapper
import heap.android.tracking.ActivityScopeModule
import javax.inject.Provider

/**
 * Picks the binding by index: 0 the annotation data mapper, 1 the participant mapper, any other
 * index the Gson of the REST module.
 */
class IndexedProvider<T>(private val module: Any, val index: Int) : Provider<T> {
    /**
     * Indexes 0 and 1 build a new mapper on each get; any other index needs module to be an
     * ActivityScopeModule, or the cast throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun get(): T = when (index) {
        0 -> MediaServiceFactory()
        1 -> ParticipantMapper()
        else -> (module as ActivityScopeModule).gson()
    } as T
}
