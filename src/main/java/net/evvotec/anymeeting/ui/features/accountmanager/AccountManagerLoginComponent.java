/*
 * Injection hook that Hilt_AccountManagerLoginActivity.inject calls; it takes no argument, so the
 * activity itself is not passed in.
 */
package net.evvotec.anymeeting.ui.features.accountmanager;

public interface AccountManagerLoginComponent {
    void inject();
}
