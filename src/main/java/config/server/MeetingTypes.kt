package config.server

/**
 * The kinds of meeting a calendar event can link to, as the calendar service numbers them
 * (ScheduledMeetingData.externalMeetingType). Meetings of [defaultType] are this app's own.
 */
object MeetingTypes {
    const val AnyMeeting = 0
    const val Zoom = 1
    const val GoToMeeting = 2
    const val Teams = 3
    const val BlueJeans = 4
    const val WebEx = 5
    const val GoogleMeet = 6
    const val OnlineMeeting = 7
    const val UniVergeMeet = 8

    @JvmStatic
    fun defaultType(): Int = AnyMeeting
}
