/*
 * Suspends for 5000 ms, then sets the indicator to false through setDistinctValue, but only if
 * shouldHideIndicator returns true at that moment.
 */
package net.evvotec.anymeeting.meeting.ui.features.pager.livedata

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.delay
import net.evvotec.anymeeting.extensions.livedata.setDistinctValue

suspend fun updateIndicatorVisibilityTimer(mediator: MutableLiveData<Boolean>, shouldHideIndicator: () -> Boolean) {
    delay(5000L)

    if (shouldHideIndicator()) {
        setDistinctValue(mediator, false)
    }
}
