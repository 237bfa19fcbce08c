/*
 * Filter choices: none, blur, background, or custom background; carries no behaviour.
 */
package net.evvotec.anymeeting.janus.data.model.settings;

public enum FilterType {
    NONE,
    BLUR,
    BACKGROUND,
    BACKGROUND_CUSTOM
}
