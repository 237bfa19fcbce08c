/*
 * Drives the meeting-list widget. onUpdate builds a widget_calendar_app view for each id and has
 * AppWidgetViewBinder bind the calendar list. A "REFRESH_ACTION" broadcast reruns that for every
 * placed instance of this provider, then asks the list to reload its rows.
 */
package net.evvotec.anymeeting.calendar.appwidget.provider

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import widget.AppWidgetViewBinder
import net.serverdata.newmeeting.R

class CalendarAppWidget : BaseAppWidget() {

	private val widgetType: String = "meeting list"

	override fun onReceive(context: Context, intent: Intent?) {
		super.onReceive(context, intent)

		if (intent?.action == "REFRESH_ACTION") {
			val appWidgetManager = AppWidgetManager.getInstance(context)
			val appWidgetIds = appWidgetManager.getAppWidgetIds(
				ComponentName(context, CalendarAppWidget::class.java)
			)
			if (appWidgetIds.isNotEmpty()) {
				onUpdate(context, appWidgetManager, appWidgetIds)
				// onUpdate alone only rebuilds the outer views. This call makes the framework run
				// onDataSetChanged on the list's RemoteViewsFactory, so the rows themselves reload
				// too.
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
			val widgetView = RemoteViews(context.packageName, R.layout.widget_calendar_app)
			viewBinder.bindCalendar(appWidgetId, widgetView, CalendarAppWidget::class.java)
			appWidgetManager.updateAppWidget(appWidgetId, widgetView)
		}
	}

	override fun getWidgetName(): String {
		return widgetType
	}
}
