/*
 * Both public methods walk the same two provider classes and send each the REFRESH_ACTION
 * broadcast built by refresh. The only difference is whether AlarmManager fires it later or it is
 * sent at once.
 */
package q6

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import net.evvotec.anymeeting.calendar.appwidget.provider.CalendarAppWidget
import net.evvotec.anymeeting.calendar.appwidget.provider.FullCalendarAppWidget

/**
 * Refreshes the two calendar widgets (the list and the combined one) with their REFRESH_ACTION
 * broadcast: at a time ([scheduleWidgetAlarm], one alarm a widget, a new time replacing the old) or
 * at once, after the cache was reloaded ([enqueueWorker]). The providers rebind their views and
 * tell the list to read the cache again.
 */
class WidgetRepository(private val context: Context) {

    fun scheduleWidgetAlarm(time: Long) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        for (provider in PROVIDERS) {
            // RTC does not wake the device, so an alarm that falls due during sleep fires at the
            // next wake. An equal PendingIntent replaces the earlier alarm for that widget.
            alarmManager.set(AlarmManager.RTC, time, refresh(provider))
        }
    }

    /** Refreshes the widgets now; [withNotification] is false wherever it is called. */
    fun enqueueWorker(withNotification: Boolean) {
        for (provider in PROVIDERS) {
            refresh(provider).send()
        }
    }

    /**
     * Request code 0 is shared, but the intents differ by target class, so each widget gets its
     * own PendingIntent. FLAG_UPDATE_CURRENT reuses an existing one.
     */
    private fun refresh(provider: Class<*>): PendingIntent =
        PendingIntent.getBroadcast(
            context, 0, Intent(context, provider).setAction(REFRESH_ACTION),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

    companion object {
        const val REFRESH_ACTION = "REFRESH_ACTION"
        private val PROVIDERS = listOf(CalendarAppWidget::class.java, FullCalendarAppWidget::class.java)
    }
}
