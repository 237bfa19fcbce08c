/*
 * Orders InvitedAttendee objects by name alone through one shared instance; both arguments are
 * cast to InvitedAttendee.
 */
package app.audio;

import app.model.attendee.InvitedAttendee;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class ValueComparator implements Comparator
{
    public static final ValueComparator instance;
    
    private ValueComparator() {
        super();
    }
    
    @Override
    public final int compare(final Object o, final Object o2) {
        final InvitedAttendee invitedAttendee = (InvitedAttendee)o;
        final InvitedAttendee invitedAttendee2 = (InvitedAttendee)o2;
        // Kotlin compareValues places a null name before any non-null name and treats two nulls as
        // equal.
        return ComparisonsKt.compareValues(invitedAttendee.getName(), invitedAttendee2.getName());
    }
    
    static {
        instance = new ValueComparator();
    }
}
