/*
 * Supplies the current user's name, email, avatar and login status.
 */
package net.evvotec.anymeeting.meeting.api;

public interface IUserInfoProvider {
    String getUserAvatar();

    String getUserEmail();

    String getUserName();

    boolean isLoggedIn();
}
