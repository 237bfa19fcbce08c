/*
 * Sealed base type for main-thread coroutine dispatchers that also implement Delay.
 */
package app.mainthread

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Delay
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

@OptIn(InternalCoroutinesApi::class)
sealed class MainDispatcher :
    MainCoroutineDispatcher(), Delay
{
    // Uses the Delay interface's default timeout scheduling instead of a custom one.
    override fun invokeOnTimeout(timeMillis: Long, block: Runnable, context: CoroutineContext): DisposableHandle =
        super<Delay>.invokeOnTimeout(timeMillis, block, context)
}
