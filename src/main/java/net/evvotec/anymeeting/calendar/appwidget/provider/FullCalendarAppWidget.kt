/*
 * Renders the combined widget, with the calendar list and the buttons in one
 * widget_calendar_app_full layout. Update and "REFRESH_ACTION" handling match the list-only
 * provider, but ids are looked up for this class, so a refresh here touches only combined
 * instances.
 */
package net.evvotec.anymeeting.calendar.appwidget.provider

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import widget.AppWidgetViewBinder
import net.serverdata.newmeeting.R

class FullCalendarAppWidget : BaseAppWidget() {

	private val widgetType: String = "combined"

	override fun onReceive(context: Context, intent: Intent?) {
		super.onReceive(context, intent)

		if (intent?.action == "REFRESH_ACTION") {
			val appWidgetManager = AppWidgetManager.getInstance(context)
			val appWidgetIds = appWidgetManager.getAppWidgetIds(
				ComponentName(context, FullCalendarAppWidget::class.java)
			)
			if (appWidgetIds.isNotEmpty()) {
				onUpdate(context, appWidgetManager, appWidgetIds)
				appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.calendarList)
			}
		}
	}

	override fun onUpdate(
		context: Context,
		appWidgetManager: AppWidgetManager,
		appWidgetIds: IntArray
	) {
		val viewBinder = AppWidgetViewBinder(context)
		for (appWidgetId in appWidgetIds) {
			val widgetView = RemoteViews(context.packageName, R.layout.widget_calendar_app_full)
			viewBinder.bindCalendar(appWidgetId, widgetView, FullCalendarAppWidget::class.java)
			// Both binders write into the same RemoteViews before the single updateAppWidget call,
			// so one push carries the list and the buttons together.
			viewBinder.bindButtons(appWidgetId, widgetView)
			appWidgetManager.updateAppWidget(appWidgetId, widgetView)
		}
	}

	override fun getWidgetName(): String {
		return widgetType
	}
}
