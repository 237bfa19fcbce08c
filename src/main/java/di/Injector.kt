/*
 * Builds the widget service's dependency graph once per application. init reads
 * CalendarDependencies through HasDependencies, applies their configuration to ServerConfig and
 * builds the calendar component. getComponent returns that graph, or null until an init succeeds,
 * and Component.inject writes the lazily built interactor into the service.
 */
package di

import android.content.Context
import app.di2.CalendarDependenciesModule
import calendar.dependencies.CalendarComponent
import calendar.dependencies.DaggerCalendarComponent
import com.google.gson.Gson
import config.server.ServerConfig
import mappers.MeetingEntityMapper
import net.evvotec.anymeeting.calendar.api.CalendarDependencies
import net.evvotec.anymeeting.calendar.appwidget.service.CalendarWidgetService
import net.evvotec.anymeeting.calendar.data.repository.DBRepository
import net.evvotec.anymeeting.calendar.domain.interactors.CalendarWidgetInteractor
import net.evvotec.anymeeting.common.data.db.meeting.MeetingsDatabase
import net.evvotec.anymeeting.common.di.HasDependencies
import providers.ContextModule
import q6.WidgetRepository

/**
 * The home-screen widgets' graph. The widget service can start without any screen of the app, so
 * it is built from the application's calendar dependencies (the signed-in account's HTTP client
 * and token), once for the application: the calendar component, the Room cache of meetings, and
 * the widgets' interactor over them.
 */
object Injector {

    /**
     * Only an init from a different application object replaces it.
     */
    private var component: Component? = null

    fun init(context: Context) {
        val application = context.applicationContext
        // Identity check: a repeated init from the same application returns at once, keeping the
        // existing graph and its interactor.
        if (component?.application === application) {
            return
        }
        // If the application lacks HasDependencies or holds no CalendarDependencies, init returns
        // and component keeps its previous value, which is null on a first call.
        val dependencies = (application as? HasDependencies)?.dependencies
            ?.get(CalendarDependencies::class.java) as? CalendarDependencies ?: return
        ServerConfig.setEnvironment(dependencies.configuration)
        val calendar = DaggerCalendarComponent.builder()
            .contextModule(ContextModule(application))
            .calendarDependenciesModule(CalendarDependenciesModule(dependencies))
            .build()
        component = Component(application, calendar)
    }

    fun getComponent(): Component? = component

    class Component internal constructor(val application: Context, calendar: CalendarComponent) {
        /**
         * Built on the first inject and reused by every later service, so all of them share one
         * interactor and one database from MeetingsDatabase.build.
         */
        private val interactor by lazy {
            CalendarWidgetInteractor(
                calendar.authRepository(),
                calendar.calendarApiRepository(),
                DBRepository(MeetingsDatabase.build(application).meetingDao(), MeetingEntityMapper(application, Gson())),
                WidgetRepository(application),
                calendar.prefsStorage()
            )
        }

        fun inject(service: CalendarWidgetService) {
            service.interactor = interactor
        }
    }
}
