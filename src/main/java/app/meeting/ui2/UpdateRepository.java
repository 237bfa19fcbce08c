/*
 * Single suspending check whose Boolean result arrives through the continuation.
 */
package app.meeting.ui2;

import kotlin.coroutines.Continuation;

public interface UpdateRepository {
    Object checkImpersonation(Continuation<? super Boolean> continuation);
}
