/*
 * Inflates one calendar meeting row and binds its text fields, an optional organizer separator and
 * the nested button row. The button row is bound through ButtonsLayoutBinding.bind as soon as its
 * container is found, so a button missing inside it throws from that call before the other
 * children of the row are checked. itemSeparator and timeBarrier are required but not stored,
 * while externalOrganizerSeparator is stored yet may be null.
 */
package app.bindings.schedule;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import net.serverdata.newmeeting.R;

public final class ListItemCalendarBinding implements ViewBinding {

    private final ConstraintLayout rootLayout;
    public final ButtonsLayoutBinding buttonsLayout;
    public final TextView duration;
    public final TextView externalOrganizer;
    public final View externalOrganizerSeparator;
    public final TextView meetingTitle;
    public final TextView name;
    public final TextView phoneCallType;
    public final TextView time;

    private ListItemCalendarBinding(ConstraintLayout constraintLayout, ButtonsLayoutBinding buttonsLayoutBinding, TextView textView, TextView textView2, View view, TextView textView3, TextView textView4, TextView textView5, TextView textView6) {
        this.rootLayout = constraintLayout;
        this.buttonsLayout = buttonsLayoutBinding;
        this.duration = textView;
        this.externalOrganizer = textView2;
        this.externalOrganizerSeparator = view;
        this.meetingTitle = textView3;
        this.name = textView4;
        this.phoneCallType = textView5;
        this.time = textView6;
    }

    public static ListItemCalendarBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // The parent supplies layout params, but the row is not attached to it.
        View viewInflate = layoutInflater.inflate(R.layout.list_item_calendar, viewGroup, false);
        int i = R.id.buttonsLayout;
        View buttonsLayoutView = ViewBindings.findChildViewById(viewInflate, R.id.buttonsLayout);
        if (buttonsLayoutView != null) {
            // A failure inside this nested bind reports an ID from the button row, such as
            // enterBtn, not one from this layout.
            ButtonsLayoutBinding buttonsLayoutBinding = ButtonsLayoutBinding.bind(buttonsLayoutView);
            i = R.id.duration;
            // The text children are cast to TextView, so a view of another type under the same ID
            // would throw ClassCastException.
            TextView textView = (TextView) ViewBindings.findChildViewById(viewInflate, R.id.duration);
            if (textView != null) {
                i = R.id.externalOrganizer;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(viewInflate, R.id.externalOrganizer);
                if (textView2 != null) {
                    // Optional view: may be absent from the layout
                    View separatorView = ViewBindings.findChildViewById(viewInflate, R.id.externalOrganizerSeparator);
                    // i is not updated for the optional separator, so its absence never reaches
                    // the error path; i moves straight to itemSeparator.
                    i = R.id.itemSeparator;
                    if (ViewBindings.findChildViewById(viewInflate, R.id.itemSeparator) != null) {
                        i = R.id.meetingTitle;
                        TextView textView3 = (TextView) ViewBindings.findChildViewById(viewInflate, R.id.meetingTitle);
                        if (textView3 != null) {
                            i = R.id.name;
                            TextView textView4 = (TextView) ViewBindings.findChildViewById(viewInflate, R.id.name);
                            if (textView4 != null) {
                                i = R.id.phoneCallType;
                                TextView textView5 = (TextView) ViewBindings.findChildViewById(viewInflate, R.id.phoneCallType);
                                if (textView5 != null) {
                                    // The lookup uses the same ID, so the exception names it
                                    // correctly.
                                    i = R.id.time;
                                    TextView textView6 = (TextView) ViewBindings.findChildViewById(viewInflate, R.id.time);
                                    if (textView6 != null) {
                                        i = R.id.timeBarrier;
                                        // The barrier is only checked for presence, but it still
                                        // has to be in the layout for this binding to succeed.
                                        if (((Barrier) ViewBindings.findChildViewById(viewInflate, R.id.timeBarrier)) != null) {
                                            // externalOrganizerSeparator is passed as found, so
                                            // callers must null-check it before use.
                                            return new ListItemCalendarBinding((ConstraintLayout) viewInflate, buttonsLayoutBinding, textView, textView2, separatorView, textView3, textView4, textView5, textView6);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: a layout with every child except phoneCallType throws with phoneCallType's
        // name, since the order is buttonsLayout, duration, externalOrganizer, itemSeparator,
        // meetingTitle, name, phoneCallType, time, timeBarrier.
        throw new NullPointerException("Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(i)));
    }

    /**
     * Returns the same root as getRoot, typed as ConstraintLayout.
     */
    public final ConstraintLayout getRootLayout() {
        return this.rootLayout;
    }

    @Override // viewbinding.ViewBinding
    public final View getRoot() {
        return this.rootLayout;
    }
}
