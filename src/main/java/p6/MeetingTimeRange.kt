package p6

import java.util.Date

/** The span of time the widgets show meetings for. */
data class MeetingTimeRange(val start: Date, val end: Date)
