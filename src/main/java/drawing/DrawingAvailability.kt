/*
 * Combines four boolean LiveData sources into one availability flag, which is held as this
 * mediator's value. Each source's observer stores its latest value in a field through a companion
 * handler and then recomputes the flag. The flag is true only when annotation is supported,
 * drawing is enabled, the suspended input is true and the blocked input is false.
 */
package drawing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import meeting.config.MeetingStateStore

class DrawingAvailability(
    drawEnabledData: LiveData<Boolean>,
    annotationSupportedData: LiveData<Boolean>,
    drawSuspendedData: LiveData<Boolean>,
    data: LiveData<Boolean>,
    private val listener: MeetingStateStore
) : MediatorLiveData<Boolean>() {
    private var annotationSupported = false
    private var drawBlocked = false
    private var drawEnabled = false

    /**
     * Starts true, unlike the other three fields, so before its source emits it does not hold the
     * flag off.
     */
    private var drawSuspended = true

    companion object {
        fun onDrawEnabledChanged(target: DrawingAvailability, value: Boolean) {
            target.drawEnabled = value
            target.updateValue()
        }

        fun onDrawSuspendedChanged(target: DrawingAvailability, value: Boolean) {
            target.drawSuspended = value
            target.updateValue()
        }

        fun onAnnotationSupportedChanged(target: DrawingAvailability, value: Boolean) {
            target.annotationSupported = value
            target.updateValue()
        }

        fun onDrawBlockedChanged(target: DrawingAvailability, value: Boolean) {
            target.drawBlocked = value
            target.updateValue()
        }
    }

    init {
        addSource(drawEnabledData) { onDrawEnabledChanged(this, it) }
        addSource(drawSuspendedData) { onDrawSuspendedChanged(this, it) }
        addSource(data) { onDrawBlockedChanged(this, it) }
        addSource(annotationSupportedData) { onAnnotationSupportedChanged(this, it) }
    }

    private fun updateValue() {
        val isAvailable =
            annotationSupported && drawSuspended && !drawBlocked && drawEnabled

        // The value starts as null, so the first true result also triggers clearState; later,
        // clearState runs only on a change to true, never on repeated true values.
        if (isAvailable && isAvailable != value) listener.clearState()

        value = isAvailable
    }
}
