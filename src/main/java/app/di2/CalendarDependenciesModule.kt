package app.di2

import net.evvotec.anymeeting.calendar.api.CalendarDependencies

/** Hands the host's [CalendarDependencies] (HTTP client, token provider) to the calendar component. */
class CalendarDependenciesModule(val dependencies: CalendarDependencies)
