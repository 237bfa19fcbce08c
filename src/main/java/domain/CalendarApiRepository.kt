package domain

/** The calendar service as the application graph hands it to the profile. */
interface CalendarApiRepository
