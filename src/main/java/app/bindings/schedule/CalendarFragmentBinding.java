/*
 * Inflates the calendar screen and binds its meeting list and the floating schedule button,
 * throwing if either is absent; the root is a FrameLayout returned through getRoot.
 */
package app.bindings.schedule;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import net.serverdata.newmeeting.R;

public final class CalendarFragmentBinding implements ViewBinding {

    private final FrameLayout rootLayout;
    public final FloatingActionButton btnScheduleMeeting;
    public final RecyclerView calendarList;

    private CalendarFragmentBinding(FrameLayout frameLayout, FloatingActionButton floatingActionButton, RecyclerView recyclerView) {
        this.rootLayout = frameLayout;
        this.btnScheduleMeeting = floatingActionButton;
        this.calendarList = recyclerView;
    }

    public static CalendarFragmentBinding inflate(LayoutInflater layoutInflater) {
        // A null parent leaves the view detached, so the caller attaches the returned root.
        View viewInflate = layoutInflater.inflate(R.layout.calendar_fragment, null, false);
        int i = R.id.btnScheduleMeeting;
        FloatingActionButton floatingActionButton = (FloatingActionButton) ViewBindings.findChildViewById(viewInflate, R.id.btnScheduleMeeting);
        if (floatingActionButton != null) {
            i = R.id.calendarList;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(viewInflate, R.id.calendarList);
            if (recyclerView != null) {
                // Both children were found; the cast requires the layout root to be a FrameLayout.
                return new CalendarFragmentBinding((FrameLayout) viewInflate, floatingActionButton, recyclerView);
            }
        }
        // Reached when either lookup returns null; btnScheduleMeeting is checked before
        // calendarList, so i names the first one missing.
        throw new NullPointerException("Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(i)));
    }

    @Override // viewbinding.ViewBinding
    public final View getRoot() {
        return this.rootLayout;
    }
}
