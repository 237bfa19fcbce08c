/*
 * Five content kinds, with screenshare split into ordinary and primary variants.
 */
package net.evvotec.anymeeting.janus.data.model.attendee;

public enum ContentType {
    SCREENSHARE,
    SCREENSHARE_PRIMARY,
    FILESHARE,
    VIDEO,
    SLIDES
}
