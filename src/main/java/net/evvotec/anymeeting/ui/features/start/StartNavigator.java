package net.evvotec.anymeeting.ui.features.start;

/**
 * Opens the start screen.
 */
public interface StartNavigator {
    void navigateToStart();
}
