/*
 * Serializable suspend state; if its keys are missing it decodes as suspended with annotation
 * unsupported.
 */
package annotation2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("net.evvotec.anymeeting.janus.data.model.node.event.annotation.AnnotationSuspendState")
data class AnnotationSuspendState(
    val suspended: Boolean? = true,
    val sharerSupportsAnnotation: Boolean? = false
)
