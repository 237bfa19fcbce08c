/*
 * Immutable value holding five settings with field-by-field equality, a matching hash and a
 * readable toString. The settings are a bandwidth mode switch delay, an uplink packet-loss gather
 * delay, an uplink maximum packet loss, and frame rates for VP8 and H264.
 */
package app.call.media;

import am.webrtc.LongHashes;
import am.webrtc.StringBuilderFactory;
import app.text.TextHashes;
import app.strings.StringBuilderUtils;

public final class NetworkManagerConfig {
    private final long bandwidthModeSwitchDelay;
    private final long upLinkPacketLossGatherDelay;
    private final long upLinkMaxPacketLoss;
    private final int fpsVP8;
    private final int fpsH264;

    public NetworkManagerConfig(long bandwidthModeSwitchDelay, long upLinkPacketLossGatherDelay, long upLinkMaxPacketLoss, int fpsVP8, int fpsH264) {
        this.bandwidthModeSwitchDelay = bandwidthModeSwitchDelay;
        this.upLinkPacketLossGatherDelay = upLinkPacketLossGatherDelay;
        this.upLinkMaxPacketLoss = upLinkMaxPacketLoss;
        this.fpsVP8 = fpsVP8;
        this.fpsH264 = fpsH264;
    }

    @Override
    public final int hashCode() {
        // Covers the same five fields as equals, so equal configs hash alike; changing either
        // field set without the other breaks hash-based collections.
        int hash = Long.hashCode(bandwidthModeSwitchDelay) * 31;
        hash = LongHashes.combineHash(upLinkPacketLossGatherDelay, hash, 31);
        hash = LongHashes.combineHash(upLinkMaxPacketLoss, hash, 31);
        hash = TextHashes.combineHash(fpsVP8, hash, 31);
        return Integer.hashCode(fpsH264) + hash;
    }

    @Override
    public final String toString() {
        // Produces NetworkManagerConfig(bandwidthModeSwitchDelay=..., ..., fpsH264=...) by
        // chaining appends. The last value and the closing ')' are handed to appendAndGet, which
        // yields the string.
        return StringBuilderUtils.appendAndGet(StringBuilderFactory.create("NetworkManagerConfig(bandwidthModeSwitchDelay=").append(bandwidthModeSwitchDelay)
                .append(", upLinkPacketLossGatherDelay=").append(upLinkPacketLossGatherDelay)
                .append(", upLinkMaxPacketLoss=").append(upLinkMaxPacketLoss)
                .append(", fpsVP8=").append(fpsVP8)
                .append(", fpsH264="), fpsH264, ')');
    }

    public final long getBandwidthModeSwitchDelay() {
        return bandwidthModeSwitchDelay;
    }

    public final int getFpsH264() {
        return fpsH264;
    }

    public final int getFpsVP8() {
        return fpsVP8;
    }

    public final long getUpLinkMaxPacketLoss() {
        return upLinkMaxPacketLoss;
    }

    public final long getUpLinkPacketLossGatherDelay() {
        return upLinkPacketLossGatherDelay;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NetworkManagerConfig)) {
            return false;
        }

        NetworkManagerConfig other = (NetworkManagerConfig) o;

        // Returns false at the first differing field. Every field compares by value, so two
        // configs built from the same five arguments are equal.
        if (this.bandwidthModeSwitchDelay != other.bandwidthModeSwitchDelay) return false;
        if (this.upLinkPacketLossGatherDelay != other.upLinkPacketLossGatherDelay) return false;
        if (this.upLinkMaxPacketLoss != other.upLinkMaxPacketLoss) return false;
        if (this.fpsVP8 != other.fpsVP8) return false;
        return this.fpsH264 == other.fpsH264;
    }
}
