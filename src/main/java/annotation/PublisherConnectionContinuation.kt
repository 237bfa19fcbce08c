/*
 * When the publisher is connected, sends one marker command to the current annotation, if there is
 * one.
 */
package annotation

import app.janus.peer.Marker

internal suspend inline fun AnnotationOutManager.publisherConnection(
    isConnected: Boolean
) {
    if (isConnected) {
        this.currentAnnotation.value?.sendCommand(Marker.MarkerFour.INSTANCE)
    }
}
