/*
 * Immutable pair of uplink and downlink integers with value equality.
 */
package app.call.media;


public final class Bandwidth {
    private final int uplink;
    private final int downlink;

    public Bandwidth(int uplink, int downlink) {
        this.uplink = uplink;
        this.downlink = downlink;
    }

    @Override
    public final String toString() {
        // The label spells downLink, so Bandwidth(100, 50) prints as Bandwidth(uplink=100,
        // downLink=50).
        return new StringBuilder("Bandwidth(uplink=").append(uplink).append(", downLink=").append(downlink).append(')').toString();
    }

    public final int getDownlink() {
        return downlink;
    }

    public final int getUplink() {
        return uplink;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Bandwidth)) {
            return false;
        }

        Bandwidth other = (Bandwidth) o;

        if (uplink != other.uplink) {
            return false;
        }

        return downlink == other.downlink;
    }

    @Override
    public final int hashCode() {
        // This is the usual multiply-by-31 combination: uplink 2 and downlink 3 give 2*31+3 = 65.
        // It uses the same two fields that equals compares, so equal objects hash alike.
        int hash = Integer.hashCode(uplink) * 31;
        return Integer.hashCode(downlink) + hash;
    }
}
