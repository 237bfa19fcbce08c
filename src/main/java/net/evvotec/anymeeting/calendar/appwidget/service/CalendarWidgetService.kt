/*
 * Supplies the list adapter for calendar widgets. onCreate sets up the Injector and injects the
 * WidgetInteractor, and onGetViewFactory hands it to a new CalendarRemoteViewsFactory on each
 * request, so injection must finish first.
 */
package net.evvotec.anymeeting.calendar.appwidget.service

import android.content.Intent
import android.widget.RemoteViewsService
import di.Injector
import domain.WidgetInteractor
import net.evvotec.anymeeting.calendar.appwidget.service.adapter.CalendarRemoteViewsFactory

class CalendarWidgetService : RemoteViewsService() {
	lateinit var interactor: WidgetInteractor

	override fun onCreate() {
		super.onCreate()
		Injector.init(applicationContext)
		Injector.getComponent()?.inject(this)
	}

	override fun onGetViewFactory(intent: Intent?): RemoteViewsFactory {
		return CalendarRemoteViewsFactory(applicationContext, interactor)
	}
}
