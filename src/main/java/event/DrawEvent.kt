/*
 * Pointer position plus canvas size; viewer attendant id defaults to null.
 */
package event

data class DrawEvent(
    val clientX: Float,
    val clientY: Float,
    val canvasWidth: Int,
    val canvasHeight: Int,
    val mouseEvent: MouseEvent = 1,
    val viewerAttendantId: Long? = null
) : AnnotationEvent
