/*
 * Video limits ordered from weakest to strongest: NONE, ACTIVE_TALKER, AUDIO_ONLY.
 */
package app.call.media;

public enum VideoRestriction {
    NONE,
    ACTIVE_TALKER,
    AUDIO_ONLY;

    public final boolean forbidVideos() {
        return this == AUDIO_ONLY;
    }

    public final VideoRestriction increase() {
        // Steps one level up and stays at the top, so NONE becomes ACTIVE_TALKER and AUDIO_ONLY
        // stays AUDIO_ONLY. Reordering the constants changes this.
        return values()[Math.min(ordinal() + 1, values().length - 1)];
    }

    public final String toAnalyticsString() {
        switch (this) {
            case AUDIO_ONLY:
                return "turnOffAllVideo";
            case ACTIVE_TALKER:
                return "forcedActiveTalker";
            default:
                return "disabled";
        }
    }
}
