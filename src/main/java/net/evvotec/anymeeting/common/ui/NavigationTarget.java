package net.evvotec.anymeeting.common.ui;

/**
 * Enum for navigation target
 */
public enum NavigationTarget {
    /**
     * Screens a navigation request may point at.
     */
    MEETING,
    JOIN,
    HOME,
    PHONE
}
