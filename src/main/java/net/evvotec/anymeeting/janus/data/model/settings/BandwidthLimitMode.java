/*
 * Escalating bandwidth limit levels in declaration order, with a one-step increase and analytics
 * labels.
 */
package net.evvotec.anymeeting.janus.data.model.settings;

public enum BandwidthLimitMode {
    NONE,
    ACTIVE_TALKER,
    AUDIO_ONLY;

    public final boolean forbidVideos() {
        return this == AUDIO_ONLY;
    }

    public final BandwidthLimitMode increase() {
        // Steps one ordinal up, capped at the last: NONE to ACTIVE_TALKER to AUDIO_ONLY, and
        // AUDIO_ONLY stays AUDIO_ONLY.
        return values()[Math.min(ordinal() + 1, values().length - 1)];
    }

    public final String toAnalyticsString() {
        String str = "disabled";
        if (this == ACTIVE_TALKER) {
            str = "forcedActiveTalker";
        } else if (this == AUDIO_ONLY) {
            str = "turnOffAllVideo";
        }
        return str;
    }
}
