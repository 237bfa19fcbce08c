package d5

import java.util.Calendar

/** Moves this calendar to the start (00:00:00.000) of its day and returns it. */
fun Calendar.getDateStart(): Calendar = apply {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}
