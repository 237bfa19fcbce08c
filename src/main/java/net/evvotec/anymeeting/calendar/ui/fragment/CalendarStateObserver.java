/*
 * Forwards LiveData values to CalendarFragment setters, choosing the setter by kind: kinds 0 to 2
 * set adapter flags from a Boolean, and any other kind sets adapter text from a String.
 */
package net.evvotec.anymeeting.calendar.ui.fragment;

import androidx.lifecycle.Observer;

public final class CalendarStateObserver implements Observer
{
    public final CalendarFragment fragment;
    public final int kind;
    
    public CalendarStateObserver(final CalendarFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
    
    @Override
    public final void onChanged(final Object value) {
        switch (this.kind) {
            default: {
                // A kind outside 0 to 2, for example 3, reaches this branch, so the value must be
                // a String.
                CalendarFragment.setAdapterText(this.fragment, (String)value);
                break;
            }
            case 2: {
                CalendarFragment.setAdapterFlagEight(this.fragment, (Boolean)value);
                break;
            }
            case 1: {
                CalendarFragment.setAdapterFlagFive(this.fragment, (Boolean)value);
                break;
            }
            case 0: {
                CalendarFragment.setAdapterFlagFourteen(this.fragment, (Boolean)value);
                break;
            }
        }
    }
}
