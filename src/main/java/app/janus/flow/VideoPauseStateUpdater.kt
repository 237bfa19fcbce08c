/*
 * Sets each subscriber's video flag by checking whether its config id is in the given set.
 */
package app.janus.flow

import app.janus.peer.PeerConnectionSubscriber

class VideoPauseStateUpdater {
    suspend operator fun invoke(subscribers: List<PeerConnectionSubscriber>, configIds: Set<Long>) {
        var iter: Iterator<PeerConnectionSubscriber> = subscribers.iterator();
        while (iter.hasNext()) {
            val element: PeerConnectionSubscriber = iter.next();
            val id: Long = element.getConfigId();
            // An empty set disables video on every subscriber, and ids with no matching subscriber
            // are ignored.
            element.setVideoEnabled(configIds.contains(id))
        }
    }

}
