/*
 * Logs the remote-description event, then launches a task that creates an answer and sends it.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

internal class StateObserverLambda(private val subscriber: PeerConnectionSubscriber) {
    suspend fun run() {
        subscriber.logger.d("remoteDescriptionSet")
        subscriber.launchRemoteAnswer {
            val answer = subscriber.createAnswer()
            subscriber.sendAnswer(answer)
        }
    }
}
