/*
 * Integer codes for calendar event conference types, compared with externalMeetingType.
 */
package config.server

/**
 * The kinds of meeting a calendar event can link to, as MeetingMapper numbers the calendar service's
 * conference providers (ScheduledMeetingData.externalMeetingType). Meetings of [defaultType] are this app's own.
 */
object MeetingTypes {
    const val Zoom = 1
    const val GoToMeeting = 2
    const val WebEx = 3
    const val Teams = 4
    const val BlueJeans = 5
    const val GoogleMeet = 6
    const val AnyMeeting = 8
    const val UniVergeMeet = 9
    const val OnlineMeeting = 10

    /**
     * CalendarCardListBuilder treats a meeting as the user's own only when the user organizes it
     * and its type equals this value.
     */
    @JvmStatic
    fun defaultType(): Int = AnyMeeting
}
