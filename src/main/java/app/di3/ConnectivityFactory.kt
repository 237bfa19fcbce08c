/*
 * Returns one of five objects by providerId from a single provider. Id 0 reads the
 * ConnectivityManager system service from a Context, and ids 1 to 3 and any other id wrap a
 * SocketConnection in SocketEmojiManager, NorsaTiaManager, SocketAnalyticsManager or
 * SocketNotesManager.
 */
package app.di3

import javax.inject.Provider
import android.content.Context
import android.net.ConnectivityManager
import app.analytics.meeting.MeetingAnalyticsManager as SocketAnalyticsManager
import app.emoji3.MivoRixViewModel as SocketEmojiManager
import app.util.reflect.ClassBridge
import attendee2.JoinRequestsManager as NorsaTiaManager
import janus.notes.NotesManager as SocketNotesManager
import janus.socket.SocketConnection

class ConnectivityFactory<T>(
    private val module: ClassBridge,
    private val provider: Provider<*>,
    val providerId: Int
) : Provider<T> {

    @Suppress("UNCHECKED_CAST") override fun get(): T = build() as T
    fun build(): Any? = when (providerId) {
        0 -> {
            val context = provider.get() as Context
            // The cast targets a non-null type, so a null from getSystemService throws here
            // instead of being returned.
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }
        1 -> SocketEmojiManager((provider.get() as SocketConnection))
        2 -> NorsaTiaManager((provider.get() as SocketConnection))
        3 -> SocketAnalyticsManager((provider.get() as SocketConnection))
        else -> SocketNotesManager((provider.get() as SocketConnection))
    }
}
