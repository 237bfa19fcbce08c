/*
 * Four dialog outcomes, with ordinals POSITIVE 0, NEGATIVE 1, NEUTRAL 2 and DISMISS 3.
 */
package net.evvotec.anymeeting.common.ui;

public enum DialogActionType {
    POSITIVE,
    NEGATIVE,
    NEUTRAL,
    DISMISS
}
