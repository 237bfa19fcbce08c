/*
 * Sorts AttendeeItem objects through one shared instance: the current user first, items with a
 * phone default name last, and names deciding the rest. Both arguments are cast to AttendeeItem.
 */
package app.audio;

import app.attendee.list.AttendeeItem;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class TaskOrderComparator implements Comparator
{
    public static final TaskOrderComparator instance;
    
    private TaskOrderComparator() {
        super();
    }
    
    // Current user first, then attendees not showing a phone name, then by name.
    @Override
    public final int compare(final Object o, final Object o2) {
        final AttendeeItem attendeeItem = (AttendeeItem)o;
        final AttendeeItem attendeeItem2 = (AttendeeItem)o2;
        final boolean currentUser = attendeeItem.isCurrentUser();
        // Breaking out of this block returns 1, placing the first item after the second; falling
        // through returns -1.
        sortsAfter: {
            if (!currentUser) {
                if (attendeeItem2.isCurrentUser()) {
                    break sortsAfter;
                }
                if (attendeeItem.hasPhoneUserDefaultName() && !attendeeItem2.hasPhoneUserDefaultName()) {
                    break sortsAfter;
                }
                // Equal phone status compares names; otherwise only the second has a phone default
                // name, so the first sorts earlier.
                if (attendeeItem.hasPhoneUserDefaultName() || !attendeeItem2.hasPhoneUserDefaultName()) {
                    return ComparisonsKt.compareValues(attendeeItem.getName(), attendeeItem2.getName());
                }
            }
            return -1;
        }
        return 1;
    }
    
    static {
        instance = new TaskOrderComparator();
    }
}
