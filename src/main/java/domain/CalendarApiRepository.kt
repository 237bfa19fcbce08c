package domain

/**
 * The user's calendar on the REST API (CalendarRepositoryImpl), as the profile and the home screen
 * are handed it.
 */
interface CalendarApiRepository
