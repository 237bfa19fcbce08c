/*
 * One pointer action on an annotation canvas: position, canvas size, whether it is up, down or
 * move, and an optional viewer attendant id.
 */
package net.evvotec.anymeeting.meeting.domain.model.annotation

import event.AnnotationEvent

data class DrawEvent(
    val clientX: Float,
    val clientY: Float,
    val canvasWidth: Int,
    val canvasHeight: Int,
    val mouseEvent: Action,
    val viewerAttendantId: Long?
) : AnnotationEvent {
    enum class Action {
        UP,
        DOWN,
        MOVE
    }
}
