/*
 * Kinds of shared content: two screenshare variants, files, video and slides.
 */
package attendee;

public enum ContentType {
    SCREENSHARE,
    SCREENSHARE_PRIMARY,
    FILESHARE,
    VIDEO,
    SLIDES
}
