/*
 * Parses text from the annotation channel into one of its two event types. ColorEvent is tried
 * first, and DrawEvent only when that decode throws; a failure of both ends in null rather than a
 * thrown error.
 */
package annotation2

import app.meeting.session.JsonConfig
import kotlinx.serialization.decodeFromString

/**
 * What the annotation data channel carries: a DrawEvent or a ColorEvent, as the JSON their
 * toString writes.
 */
sealed interface AnnotationEvent {
    companion object {
        /**
         * A colour change has updatedColor, a stroke has the pointer fields; text that is neither
         * gives null.
         */
        fun fromString(message: String): AnnotationEvent? =
            runCatching<AnnotationEvent> { JsonConfig.lenientJson.decodeFromString<ColorEvent>(message) }
                .recoverCatching { JsonConfig.lenientJson.decodeFromString<DrawEvent>(message) }
                .getOrNull()
    }
}
