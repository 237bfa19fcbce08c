package app.data.repository

import heap.android.tracking.ActivityScopeModule
import repository.CalendarApiRepository
import net.evvotec.anymeeting.data.datasource.rest.CalendarApi

/**
 * The activityScopeModule argument is not kept as a property, so it is only reachable during
 * construction.
 */
class CalendarRepositoryImpl(
    private val calendarApi: CalendarApi,
    activityScopeModule: ActivityScopeModule
) : CalendarApiRepository {

}
