package app.di3

import javax.inject.Provider
import am.webrtc.EglBase
import app.util.reflect.ClassBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi

/**
 * Has no providers; both branches create their value directly.
 */
class EglBaseFactory<T>(
    private val module: ClassBridge,
    val providerId: Int
) : Provider<T> {

    @Suppress("UNCHECKED_CAST") override fun get(): T = build() as T
    @OptIn(ExperimentalCoroutinesApi::class)
    fun build(): Any? = when (providerId) {
        // Each call creates a new EglBase. Sharing one depends on the scope this is bound in.
        0 -> EglBase.create()
        // The meeting's sockets and managers run on one thread at a time, so the node's events are
        // taken in the order they came in.
        else -> Dispatchers.IO.limitedParallelism(1)
    }
}
