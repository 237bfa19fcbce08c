/*
 * An immutable value identifying a subscription by attendee id, feed id and content type.
 * Equality, hashing and toString all use the same three fields, so equal instances hash alike and
 * can serve as keys in hash-based collections.
 */
package app.janus.peer;

import attendee.ContentType;

public final class ConfigurationSubscriberConnection {
    private final long attendeeId;
    private final ContentType contentType;
    private final long feedId;

    public ConfigurationSubscriberConnection(long attendeeId, long feedId, ContentType contentType) {
        this.attendeeId = attendeeId;
        this.feedId = feedId;
        this.contentType = contentType;
    }

    @Override
    public final int hashCode() {
        // Folds the three fields together with the usual multiplier of 31; a null content type
        // contributes zero.
        int attendeeHash = Long.hashCode(this.attendeeId);
        return ((attendeeHash * 31 + Long.hashCode(this.feedId)) * 31
                + (this.contentType == null ? 0 : this.contentType.hashCode()));
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ConfigurationSubscriberConnection(attendeeId=");
        sb.append(this.attendeeId);
        sb.append(", feedId=");
        sb.append(this.feedId);
        sb.append(", contentType=");
        sb.append(this.contentType);
        sb.append(')');
        return sb.toString();
    }

    public final long getAttendeeId() {
        return this.attendeeId;
    }

    public final ContentType getContentType() {
        return this.contentType;
    }

    public final long getFeedId() {
        return this.feedId;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other)
            return true;

        // The instanceof test also returns false for null.
        if (!(other instanceof ConfigurationSubscriberConnection))
            return false;

        var otherConnection = (ConfigurationSubscriberConnection) other;

        if (this.attendeeId != otherConnection.attendeeId)
            return false;

        if (this.feedId != otherConnection.feedId)
            return false;

        // Compares content types by reference, so a null type matches only null.
        return this.contentType == otherConnection.contentType;
    }
}
