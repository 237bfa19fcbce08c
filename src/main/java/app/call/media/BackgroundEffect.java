/*
 * Background treatment for video: none, or blur.
 */
package app.call.media;

public enum BackgroundEffect {
    NONE,
    BLUR
}
