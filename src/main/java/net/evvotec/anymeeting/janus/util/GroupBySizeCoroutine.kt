/*
 * Adds each item to a shared buffer and sends the buffer as one list whenever it holds size items.
 */
package net.evvotec.anymeeting.janus.util

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope

internal class GroupBySizeCoroutine(
    private val buffer: Ref.ObjectRef<MutableList<Any?>>,
    private val size: Int,
    private val collector: ProducerScope<List<Any?>>,
) : suspend (Any?) -> Unit {
    override suspend operator fun invoke(it: Any?) {
        buffer.element.add(it)

        if (buffer.element.size < size) return

        collector.send(buffer.element)
        // A fresh list replaces the sent one instead of clearing it, since the receiver keeps the
        // sent list.
        buffer.element = mutableListOf()
    }
}
