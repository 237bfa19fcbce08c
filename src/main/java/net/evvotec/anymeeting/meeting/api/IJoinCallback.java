/*
 * Lets the join screens ask their host to close the whole join flow.
 */
package net.evvotec.anymeeting.meeting.api;

public interface IJoinCallback {
    void onCloseJoinFlow();
}
