/*
 * Single-method contract for opening the debug settings screen.
 */
package net.evvotec.anymeeting.ui.features.settings.features.debugsettings;

public interface DebugSettingsNavigator {
    void navigateToDebugSettings();
}
