/*
 * Inflates the bottom sheet layout without a parent and binds five TextViews: the attendee name
 * and four menu rows. The LinearLayout root is returned by both getRootLayout and getRoot.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;
import net.serverdata.newmeeting.R;

public final class AttendeeMenuBinding implements ViewBinding {
    public final TextView attendeeName;
    public final TextView handItem;
    public final TextView muteItem;
    public final TextView removeItem;
    private final LinearLayout rootView;
    public final TextView trustedStatus;

    private AttendeeMenuBinding(LinearLayout linearLayout, TextView attendeeName, TextView textView2, TextView textView3, TextView textView4, TextView textView5) {
        this.rootView = linearLayout;
        this.attendeeName = attendeeName;
        this.handItem = textView2;
        this.muteItem = textView3;
        this.removeItem = textView4;
        this.trustedStatus = textView5;
    }

    /**
     * With a null parent, the root's layout_ attributes are not turned into LayoutParams, so
     * sizing falls to whatever container later holds the view.
     */
    public static AttendeeMenuBinding inflate(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.bottom_sheet_layout, null, false);
        int i = R.id.attendeeName;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
        if (textView != null) {
            // The root is cast only after attendeeName is found, so a missing name throws a
            // NullPointerException before a non-LinearLayout root could cause a
            // ClassCastException.
            LinearLayout linearLayout = (LinearLayout) view;
            // The resource id here is hand_item while the field is handItem. The lookup depends
            // only on the id, so the layout must keep the snake-case name.
            i = R.id.hand_item;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, i);
            if (textView2 != null) {
                i = R.id.muteItem;
                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, i);
                if (textView3 != null) {
                    i = R.id.removeItem;
                    TextView textView4 = (TextView) ViewBindings.findChildViewById(view, i);
                    if (textView4 != null) {
                        i = R.id.trustedStatus;
                        TextView textView5 = (TextView) ViewBindings.findChildViewById(view, i);
                        if (textView5 != null) {
                            // The arguments follow field order: name, hand, mute, remove, then the
                            // status row.
                            return new AttendeeMenuBinding(linearLayout, textView, textView2, textView3, textView4, textView5);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public final LinearLayout getRootLayout() {
        return this.rootView;
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
