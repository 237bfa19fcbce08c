/*
 * Returns the first item whose id equals id; a null id always yields null.
 */
package net.evvotec.anymeeting.janus.features.media.video.screenshare

internal fun findPrimaryScreenShare(id: Long?, items: List<s9.ActiveSessionRecord>): s9.ActiveSessionRecord? {
    return items.find { id != null && it.id == id }
}
