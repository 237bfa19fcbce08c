/*
 * Carries an updated color string with the viewer attendant id.
 */
package event

data class ColorEvent(
    val updatedColor: String,
    val viewerAttendantId: Long
) : AnnotationEvent
