/*
 * Kind of network connection: Wi-Fi, cellular, or none.
 */
package app.call.media;

public enum NetworkType {
    WIFI,
    CELLULAR,
    NONE
}
