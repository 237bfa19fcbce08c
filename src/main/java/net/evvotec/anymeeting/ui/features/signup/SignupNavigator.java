/*
 * Single-method contract for moving the user to the sign-up screen.
 */
package net.evvotec.anymeeting.ui.features.signup;

public interface SignupNavigator {
    void navigateToSignup();
}
