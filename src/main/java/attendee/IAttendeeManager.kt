package attendee

/** The attendee manager's interface stands once, as attendee2.AttendeeManager2. */
typealias IAttendeeManager = attendee2.AttendeeManager2
