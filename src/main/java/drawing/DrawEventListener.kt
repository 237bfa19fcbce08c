/*
 * A single-method callback that receives each DrawEvent of a stroke.
 */
package drawing

import event.DrawEvent

/**
 * Receives the strokes drawn on the annotation layer, to send them to the sharer.
 */
interface DrawEventListener {
    fun onDrawEvent(event: DrawEvent)
}
