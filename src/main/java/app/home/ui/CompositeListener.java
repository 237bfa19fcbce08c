/*
 * Merges three listener interfaces so one object can serve every holder.
 */
package app.home.ui;

public interface CompositeListener extends MeetingStartViewHolder.MeetingStartListener, ScheduledMeetingViewHolder.MeetingActionListener, CalendarConnectViewHolder.ConnectCalendarListener {
}
