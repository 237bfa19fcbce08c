/*
 * Declares the injection entry point that Hilt_SettingsFragment calls once while attaching.
 */
package net.evvotec.anymeeting.ui.features.settings;

public interface SettingsComponent {
    void inject();
}
