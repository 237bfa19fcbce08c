/*
 * Fills one widget's RemoteViews with click targets and its list adapter; callers pass the widget
 * id so each widget gets its own PendingIntents, and the provider class so refresh reaches the
 * right receiver.
 */
package widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import net.evvotec.anymeeting.calendar.appwidget.service.CalendarWidgetService
import net.evvotec.anymeeting.ui.MainActivity
import net.serverdata.newmeeting.R
import q6.WidgetRepository
import shortcuts.ShortcutLinkProvider

/**
 * Binds the home-screen widgets' views. The buttons open MainActivity on the links the launcher
 * shortcuts use (start a new meeting, join one); the meeting list is filled by
 * CalendarWidgetService, its rows open MainActivity on the link each row fills in, and the refresh
 * button sends the widget's provider its REFRESH_ACTION.
 */
class AppWidgetViewBinder(private val context: Context) {

    private val linkProvider = ShortcutLinkProvider()

    fun bindButtons(appWidgetId: Int, views: RemoteViews) {
        // Request codes 2n and 2n+1 give each widget and button its own PendingIntent: widget 5
        // uses 10 and 11, widget 6 uses 12 and 13.
        views.setOnClickPendingIntent(R.id.startMeeting, open(appWidgetId * 2, linkProvider.startNewMeeting))
        views.setOnClickPendingIntent(R.id.joinMeeting, open(appWidgetId * 2 + 1, linkProvider.joinMeeting(null)))
    }

    fun bindCalendar(appWidgetId: Int, views: RemoteViews, provider: Class<*>) {
        val service = Intent(context, CalendarWidgetService::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        // The id in the data keeps one list adapter a widget.
        service.data = Uri.parse(service.toUri(Intent.URI_INTENT_SCHEME))
        // The remote adapter makes the service supply the rows of calendarList.
        views.setRemoteAdapter(R.id.calendarList, service)
        // The rows fill in the link (MeetingItem.joinUri / detailsUri), so the template is mutable.
        views.setPendingIntentTemplate(
            R.id.calendarList,
            PendingIntent.getActivity(
                context, appWidgetId, Intent(Intent.ACTION_VIEW, null, context, MainActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        )
        // The refresh is a broadcast to the given provider class carrying REFRESH_ACTION; being
        // immutable, it cannot be changed by what the rows fill in, unlike the row template.
        views.setOnClickPendingIntent(
            R.id.refreshButton,
            PendingIntent.getBroadcast(
                context, appWidgetId, Intent(context, provider).setAction(WidgetRepository.REFRESH_ACTION),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        )
    }

    /**
     * Every button intent targets MainActivity explicitly with ACTION_VIEW and the link as data,
     * so the activity reads the link from the intent's data.
     */
    private fun open(requestCode: Int, link: String): PendingIntent =
        PendingIntent.getActivity(
            context, requestCode, Intent(Intent.ACTION_VIEW, Uri.parse(link), context, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
}
