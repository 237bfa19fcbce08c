/*
 * Per-item action that overwrites the shared reference, so it keeps only the latest item.
 */
package net.evvotec.anymeeting.janus.util

import kotlin.jvm.internal.Ref

internal class ThrottleCoroutine(
    private val last: Ref.ObjectRef<Any?>,
) : suspend (Any?) -> Unit {
    override suspend operator fun invoke(it: Any?) {
        last.element = it
    }
}
