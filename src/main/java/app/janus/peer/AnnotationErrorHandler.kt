/*
 * Passes any throwable to the annotation connection's `setError`.
 */
package app.janus.peer

class AnnotationErrorHandler(private val annotation: PeerConnectionAnnotationIn) {
    suspend operator fun invoke(throwable: Throwable) = annotation.setError(throwable)
}
