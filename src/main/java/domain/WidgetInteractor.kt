/*
 * Both methods suspend, and getMeetingsData returns untyped rows that callers must tell apart by
 * class.
 */
package domain

/**
 * What the calendar widgets' list reads (CalendarWidgetInteractor): the rows to show, from the
 * cache, and a reload of the cache from the REST API.
 */
interface WidgetInteractor {
    /** The list's rows: model.DateItem headers and model.MeetingItem rows. */
    suspend fun getMeetingsData(): List<Any>

    suspend fun updateData()
}
