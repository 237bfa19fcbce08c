/*
 * Checks that toString and fromString round-trip both event kinds by equality, and that JSON of no
 * known kind reads as null.
 */
package annotation2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** A stroke and a colour change as the annotation data channel carries them: sent as toString's JSON, read back by fromString. */
class AnnotationEventWireTest {

    @Test
    fun strokeAndColourCrossTheDataChannel() {
        // The stroke carries a point, a 1280 by 720 frame, the mouse-down flag and viewer 7.
        val stroke = DrawEvent(120f, 80f, 1280, 720, mouseDown = true, viewerAttendantId = 7L)
        val colour = ColorEvent("#ff0000", 7L)

        assertEquals(stroke, AnnotationEvent.fromString(stroke.toString()))
        assertEquals(colour, AnnotationEvent.fromString(colour.toString()))
        assertNull(AnnotationEvent.fromString("{\"unrelated\":1}"))
    }
}
