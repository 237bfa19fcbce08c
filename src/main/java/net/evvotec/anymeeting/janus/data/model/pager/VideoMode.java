/*
 * Video layout modes; only GRID and ACTIVE_TALKER report having video.
 */
package net.evvotec.anymeeting.janus.data.model.pager;

public enum VideoMode {
    GRID,
    ACTIVE_TALKER,
    NO_VIDEO,
    DRIVING;

    public final boolean hasVideo() {
        return this == GRID || this == ACTIVE_TALKER;
    }
}
