/*
 * Serializable screen-share state; both fields are nullable and default to null when their keys
 * are absent.
 */
package annotation2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.node.event.annotation.AnnotationSupportsState")
data class AnnotationSupportsState(
    val screenShareType: String? = null,
    val sharerSupportsAnnotation: Boolean? = null,
)
