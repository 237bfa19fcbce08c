/*
 * Holds a state and a code string as one immutable value.
 */
package app.calendar

data class CalendarConfirmSignUp(val state: String, val code: String)
