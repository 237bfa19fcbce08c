/*
 * Supplies a NotificationManagerCompat for the Context that contextProvider returns, asking for
 * that Context again on every get.
 */
package providers

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import javax.inject.Provider

class NotificationManagerCompatProvider(
    private val module: NotificationModule,
    private val contextProvider: Provider<Context>
) : Provider<NotificationManagerCompat> {
    override fun get(): NotificationManagerCompat {
        val context = contextProvider.get()
        return NotificationManagerCompat.from(context)
    }
}
