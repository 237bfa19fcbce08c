/*
 * Forwards LiveData values to CalendarFragment: kind 0 sets the meeting code from a String, while
 * kind 1 and every other kind set adapter flags from a Boolean.
 */
package net.evvotec.anymeeting.calendar.ui.fragment;

import androidx.lifecycle.Observer;

public final class CalendarValueObserver implements Observer
{
    public final CalendarFragment fragment;
    public final int kind;
    
    public CalendarValueObserver(final CalendarFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
    
    @Override
    public final void onChanged(final Object value) {
        switch (this.kind) {
            default: {
                // Reached for any kind except 0 and 1, such as 2; a non-Boolean value fails the
                // cast.
                CalendarFragment.setAdapterFlagNine(this.fragment, (Boolean)value);
                break;
            }
            case 1: {
                CalendarFragment.setAdapterFlagSix(this.fragment, (Boolean)value);
                break;
            }
            case 0: {
                CalendarFragment.setMeetingCode(this.fragment, (String)value);
                break;
            }
        }
    }
}
