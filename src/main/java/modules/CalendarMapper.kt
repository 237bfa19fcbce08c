package modules

/** Handed to the calendar repository when the application graph builds it. */
class CalendarMapper
