/*
 * Three audio states; DISABLED counts as muted but not enabled, and Factory maps a flag to only
 * MUTED or UNMUTED.
 */
package net.evvotec.anymeeting.janus.data.model.peer;

public enum AudioStatus {
    UNMUTED,
    MUTED,
    DISABLED;
    
    public static final Factory Companion = new Factory();

    public static final class Factory {
        public final AudioStatus fromMuted(boolean isMuted) {
            return isMuted ? AudioStatus.MUTED : AudioStatus.UNMUTED;
        }
    }

    public final boolean isEnabled() {
        return this != DISABLED;
    }

    public final boolean isMuted() {
        // Including DISABLED keeps isMuted the exact opposite of isUnmuted.
        return this == MUTED || this == DISABLED;
    }

    public final boolean isUnmuted() {
        return this == UNMUTED;
    }
}
