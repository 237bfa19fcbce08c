/*
 * Renders the buttons-only widget. Each update builds a fresh widget_meeting_app view for every
 * widget id, has AppWidgetViewBinder attach the buttons, and pushes the view to AppWidgetManager.
 * Base-class analytics events are tagged "buttons".
 */
package net.evvotec.anymeeting.calendar.appwidget.provider

import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.RemoteViews
import widget.AppWidgetViewBinder
import net.serverdata.newmeeting.R

class ButtonsAppWidget : BaseAppWidget() {

	private val widgetType: String = "buttons"

	override fun onUpdate(
		context: Context,
		appWidgetManager: AppWidgetManager,
		appWidgetIds: IntArray
	) {
		val viewBinder = AppWidgetViewBinder(context)
		for (appWidgetId in appWidgetIds) {
			val widgetView = RemoteViews(context.packageName, R.layout.widget_meeting_app)
			viewBinder.bindButtons(appWidgetId, widgetView)
			appWidgetManager.updateAppWidget(appWidgetId, widgetView)
		}
	}

	override fun getWidgetName(): String {
		return widgetType
	}
}
