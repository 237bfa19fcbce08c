/*
 * Callbacks for opening the advanced, bandwidth and debug settings screens.
 */
package net.evvotec.anymeeting.common.ui.settings;

public interface ISettingNavigationCallback {
    void onOpenAdvancedSettings();

    void onOpenBandwidthSettings();

    void onOpenDebugSettings();
}
