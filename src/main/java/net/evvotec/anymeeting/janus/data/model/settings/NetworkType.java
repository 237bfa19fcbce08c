/*
 * Network kinds distinguished: Wi-Fi, cellular, or no network at all.
 */
package net.evvotec.anymeeting.janus.data.model.settings;

public enum NetworkType {
    WIFI,
    CELLULAR,
    NONE
}
