/*
 * Maps a string to the same string followed by a space and question mark.
 */
package net.evvotec.anymeeting.janus.features.media.peer.connection

import kotlin.jvm.internal.Lambda

internal object RemoveCodecIdsFromMediaLineUpdated : Lambda<String>(1), Function1<String, String> {
    override fun invoke(it: String): String {
        // For example, "96 97" becomes "96 97 ?".
        return "$it ?"
    }
}
