/*
 * Single-method contract for opening the bandwidth settings screen.
 */
package net.evvotec.anymeeting.ui.features.settings.features.bandwidth;

public interface BandwidthNavigator {
    void navigateToBandwidth();
}
