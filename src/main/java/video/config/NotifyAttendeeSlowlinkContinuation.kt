/*
 * Holds the suspended state of notifyAttendeeSlowlink: the manager, timestamp, sequence, last
 * result and label saved between resumptions.
 */
package video.config

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class NotifyAttendeeSlowlinkContinuation(
    private val owner: VideoSubscriberConfigManager2,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    var manager: VideoSubscriberConfigManager2? = null
    var timestamp: Long? = null
    var sequence: Int = 0
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Keeps the lower bits of label and sets the sign bit, then re-enters
        // notifyAttendeeSlowlink with this object, passing null and 0 in place of its arguments.
        this.label = Int.MIN_VALUE or this.label
        return owner.notifyAttendeeSlowlink(null, 0, this)
    }
}
