package model

import app.text2.ResourceText2

/** The header of one day in the calendar widgets' list. */
data class DateItem(val date: ResourceText2)
