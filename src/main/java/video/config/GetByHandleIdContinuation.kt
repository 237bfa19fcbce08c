/*
 * Holds the suspended state of getByHandleId: the manager, handleId, last result and label it is
 * resumed with.
 */
package video.config

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class GetByHandleIdContinuation(
    private val owner: VideoSubscriberConfigManager2,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    var manager: VideoSubscriberConfigManager2? = null
    var handleId: Long? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Keeps the lower bits of label and sets the sign bit, then re-enters getByHandleId with
        // this object in place of its arguments.
        this.label = Int.MIN_VALUE or this.label
        return owner.getByHandleId(null, null, this)
    }
}
