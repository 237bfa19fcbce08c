/*
 * Quality levels: DEFAULT, then HIGH, MEDIUM and LOW in decreasing order.
 */
package net.evvotec.anymeeting.janus.data.model.settings;

public enum VideoQuality {
    DEFAULT,
    HIGH,
    MEDIUM,
    LOW
}
