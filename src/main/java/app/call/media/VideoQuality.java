/*
 * Video quality levels: a default plus high, medium and low.
 */
package app.call.media;

public enum VideoQuality {
    DEFAULT,
    HIGH,
    MEDIUM,
    LOW;
}
