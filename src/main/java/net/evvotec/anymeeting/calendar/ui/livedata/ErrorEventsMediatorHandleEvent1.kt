package net.evvotec.anymeeting.calendar.ui.livedata

import app.livedata3.Event
import net.evvotec.anymeeting.extensions.livedata.setEvent

internal class ErrorEventsMediatorHandleEvent1(
    val handler: ErrorEventsMediator<Any?, Any?>,
    val event: Event<Any?>
) : Function1<Any?, Boolean> {
    // Maps the event content and forwards a non-null result as a new event
    override fun invoke(p1: Any?): Boolean {
        // The event is only peeked, so it is not marked handled here; a null mapping is reported
        // as false and nothing is set.
        val handleResult = handler.errorMapper.invoke(event.peekContent())
        handleResult?.let {
            setEvent(handler, it)
        }
        return handleResult != null
    }
}
