/*
 * Creates the three calendar view models with dependencies taken from the calendar component, and
 * falls back to the no-argument factory for any other class. The component is fetched on every
 * create call, so it must be set before the first view model is requested.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.schedule.CalendarFragmentViewModel
import app.schedule.ScheduleNavigationViewModel
import calendar.dependencies.CalendarComponentHolder
import net.evvotec.anymeeting.calendar.ui.viewmodel.SettingsCalendarViewModel

/**
 * Builds the calendar, schedule and calendar-settings view models from the calendar component
 * (CalendarComponentHolder, initialized when the calendar fragment attaches); any other class goes
 * to the default no-arg factory.
 */
object ScheduleViewModelFactory : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The component is fetched before the class is tested, so even a request for another class
        // throws IllegalStateException while the component is null.
        val component = CalendarComponentHolder.getComponent()
            ?: throw IllegalStateException("The calendar component is not initialized")
        // isAssignableFrom holds when modelClass is the listed class or a supertype of it, so the
        // first matching branch wins; the cast to T is unchecked because T is erased at runtime.
        return when {
            modelClass.isAssignableFrom(CalendarFragmentViewModel::class.java) -> CalendarFragmentViewModel(
                component.meetingUiMapper(),
                component.calendarRepository(),
                component.joinErrorMapper()
            ) as T
            modelClass.isAssignableFrom(ScheduleNavigationViewModel::class.java) -> ScheduleNavigationViewModel(
                component.calendarRepository(),
                component.meetingUiMapper(),
                component.calendarFormatter()
            ) as T
            modelClass.isAssignableFrom(SettingsCalendarViewModel::class.java) -> SettingsCalendarViewModel(
                component.calendarRepository(),
                component.meetingUiMapper(),
                component.calendarProviderLabels()
            ) as T
            else -> super.create(modelClass)
        }
    }
}
