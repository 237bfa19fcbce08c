package app.data.repository

import domain.CalendarApiRepository
import modules.CalendarMapper
import net.evvotec.anymeeting.data.datasource.rest.CalendarApi

/**
 * The calendarMapper argument is not kept as a property, so it is only reachable during
 * construction.
 */
class CalendarRepositoryImpl(
    private val calendarApi: CalendarApi,
    calendarMapper: CalendarMapper
) : CalendarApiRepository {

}
