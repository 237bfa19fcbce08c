/*
 * Logs analytics events for widget enable and delete broadcasts. Each event is tagged with the
 * subclass's getWidgetName value.
 */
package net.evvotec.anymeeting.calendar.appwidget.provider

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import net.evvotec.logger.Analytics

abstract class BaseAppWidget : AppWidgetProvider() {
	override fun onReceive(context: Context, intent: Intent?) {
		super.onReceive(context, intent)
		when (intent?.action) {
			// Android sends this only when the first instance of the provider is placed, so adding
			// more instances after that logs nothing.
			AppWidgetManager.ACTION_APPWIDGET_ENABLED -> {
				Analytics.logEvent("Mobile App - Add widget") {
					putString("type", getWidgetName())
				}
			}
			AppWidgetManager.ACTION_APPWIDGET_DELETED -> {
				Analytics.logEvent("Mobile App - Delete widget") {
					putString("type", getWidgetName())
				}
			}
		}
	}

	protected abstract fun getWidgetName(): String
}
