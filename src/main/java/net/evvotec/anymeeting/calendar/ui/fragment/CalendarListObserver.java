/*
 * Forwards LiveData values to CalendarFragment: kind picks which static setter gets the value,
 * after casting it to a List or Boolean.
 */
package net.evvotec.anymeeting.calendar.ui.fragment;

import androidx.lifecycle.Observer;

import java.util.List;

public final class CalendarListObserver implements Observer
{
    public final CalendarFragment fragment;
    /**
     * Read on every onChanged call to choose the setter; final, so it never changes.
     */
    public final int kind;
    
    public CalendarListObserver(final CalendarFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
    
    @Override
    public final void onChanged(final Object value) {
        switch (this.kind) {
            // Any kind other than 0, 1 or 2 treats the value as the scheduled meeting list.
            default: {
                CalendarFragment.setScheduledMeetings(this.fragment, (List)value);
                break;
            }
            case 2: {
                CalendarFragment.setLoadingVisible(this.fragment, (Boolean)value);
                break;
            }
            case 1: {
                CalendarFragment.setAdapterFlagFour(this.fragment, (Boolean)value);
                break;
            }
            case 0: {
                CalendarFragment.setProgressDialogVisible(this.fragment, (Boolean)value);
                break;
            }
        }
    }
}
