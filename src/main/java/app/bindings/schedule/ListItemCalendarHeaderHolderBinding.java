/*
 * Inflates the header shown above the calendar list and binds its start and join controls,
 * progress bar and sync hint. inflate requires ten children in sequence; currentDate,
 * meetingsTitle, profileBg and title are checked only for presence and are not exposed. id is
 * reassigned before every lookup, so the exception names the first missing child, and later
 * children are never searched.
 */
package app.bindings.schedule;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.calendar.ui.widgets.DateTextView;

public final class ListItemCalendarHeaderHolderBinding implements ViewBinding {

    private final ConstraintLayout rootLayout;
    public final ImageView enterIcon;
    public final TextView hintExternalSync;
    public final TextView joinMeeting;
    public final ProgressBar progressBar;
    public final TextView startBtn;
    public final LinearLayout startBtnLayout;

    private ListItemCalendarHeaderHolderBinding(ConstraintLayout constraintLayout, ImageView imageView, TextView textView, TextView textView2, ProgressBar progressBar, TextView textView3, LinearLayout linearLayout) {
        this.rootLayout = constraintLayout;
        this.enterIcon = imageView;
        this.hintExternalSync = textView;
        this.joinMeeting = textView2;
        this.progressBar = progressBar;
        this.startBtn = textView3;
        this.startBtnLayout = linearLayout;
    }

    public static ListItemCalendarHeaderHolderBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // The parent supplies layout params only, since attachToRoot is false.
        View viewInflate = layoutInflater.inflate(R.layout.list_item_calendar_header_holder, viewGroup, false);
        int id = R.id.currentDate;
        // The view under this ID must be a DateTextView; a view of another type throws
        // ClassCastException from the cast.
        if (((DateTextView) ViewBindings.findChildViewById(viewInflate, R.id.currentDate)) != null) {
            id = R.id.enterIcon;
            // enterIcon is the first child kept as a field; currentDate before it is only checked.
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(viewInflate, R.id.enterIcon);
            if (imageView != null) {
                id = R.id.hintExternalSync;
                TextView textView = (TextView) ViewBindings.findChildViewById(viewInflate, R.id.hintExternalSync);
                if (textView != null) {
                    id = R.id.joinMeeting;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(viewInflate, R.id.joinMeeting);
                    if (textView2 != null) {
                        id = R.id.meetingsTitle;
                        // meetingsTitle and, after it, profileBg are required checks whose views
                        // are not kept.
                        if (((TextView) ViewBindings.findChildViewById(viewInflate, R.id.meetingsTitle)) != null) {
                            id = R.id.profileBg;
                            if (((ImageView) ViewBindings.findChildViewById(viewInflate, R.id.profileBg)) != null) {
                                id = R.id.progressBar;
                                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(viewInflate, R.id.progressBar);
                                if (progressBar != null) {
                                    // startBtn is cast to TextView here, unlike the MaterialButton
                                    // under the same ID in ButtonsLayoutBinding; each binding
                                    // casts to the type in its own layout.
                                    id = R.id.startBtn;
                                    TextView textView3 = (TextView) ViewBindings.findChildViewById(viewInflate, R.id.startBtn);
                                    if (textView3 != null) {
                                        id = R.id.startBtnLayout;
                                        LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(viewInflate, R.id.startBtnLayout);
                                        if (linearLayout != null) {
                                            // The title ID comes from the net.evvotec.logger R
                                            // class.
                                            id = net.evvotec.logger.R.id.title;
                                            if (((TextView) ViewBindings.findChildViewById(viewInflate, net.evvotec.logger.R.id.title)) != null) {
                                                // The argument order matches the constructor:
                                                // enterIcon, hintExternalSync, joinMeeting,
                                                // progressBar, startBtn, startBtnLayout.
                                                return new ListItemCalendarHeaderHolderBinding((ConstraintLayout) viewInflate, imageView, textView, textView2, progressBar, textView3, linearLayout);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if every view but title is present, id still holds the logger title ID set just
        // before that lookup, and that name appears in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(id)));
    }

    /**
     * Returns the same ConstraintLayout as getRoot without widening it to View.
     */
    public final ConstraintLayout getRootLayout() {
        return this.rootLayout;
    }

    @Override // viewbinding.ViewBinding
    public final View getRoot() {
        return this.rootLayout;
    }
}
