/*
 * Single-method contract for opening the advanced settings screen.
 */
package net.evvotec.anymeeting.ui.features.settings.features.advancedsettings;

public interface AdvancedSettingsNavigator {
    void navigateToAdvancedSettings();
}
