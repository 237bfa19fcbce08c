/*
 * Records an error caught upstream on the connection through setError.
 */
package app.janus.peer

internal class AnnotationErrorHandler2(private val connection: PeerConnectionAnnotationOut) {
   suspend operator fun invoke(error: Throwable) {
      connection.setError(error)
   }
}
