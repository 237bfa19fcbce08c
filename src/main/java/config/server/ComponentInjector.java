/*
 * Single-method contract through which the application component injects the MeetingApp instance.
 */
package config.server;

import net.evvotec.anymeeting.MeetingApp;

/** What Hilt_MeetingApp asks of the application component: to inject the application. */
public interface ComponentInjector {
    void injectMeetingApp(MeetingApp meetingApp);
}
