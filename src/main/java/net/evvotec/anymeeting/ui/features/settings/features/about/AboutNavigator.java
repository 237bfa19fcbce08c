/*
 * Single-method contract for moving the user to the About screen.
 */
package net.evvotec.anymeeting.ui.features.settings.features.about;

public interface AboutNavigator {
    void navigateToAbout();
}
