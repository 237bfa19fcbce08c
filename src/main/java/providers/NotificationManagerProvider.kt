/*
 * Supplies the system NotificationManager, looked up through the Context that contextProvider
 * returns, again on every get.
 */
package providers

import android.app.NotificationManager
import android.content.Context
import javax.inject.Provider

class NotificationManagerProvider(
    private val module: NotificationModule,
    private val contextProvider: Provider<Context>
) : Provider<NotificationManager> {
    override fun get(): NotificationManager {
        val context = contextProvider.get()
        // If getSystemService returns null, this non-null cast throws instead of returning.
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
}
