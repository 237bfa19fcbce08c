/*
 * Abstract base for reasons video gets disabled, tagged with which stream kind is affected:
 * incoming, outgoing or screenshare.
 */
package net.evvotec.anymeeting.janus.data.model.errors;

public abstract class VideoDisableReason {
    private final VideoType videoType;

    public enum VideoType {
        INCOMING,
        OUTGOING,
        SCREENSHARE
    }

    public VideoDisableReason(VideoType videoType) {
        this.videoType = videoType;
    }

    public final VideoType getVideoType() {
        return this.videoType;
    }
}
