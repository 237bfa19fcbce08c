/*
 * Inflates the empty-calendar row, which holds an image, a message and a connect-calendar text,
 * and exposes all three. inflate checks connectCalendar, image and text in that order and throws
 * on the first one absent, naming it through the resource ID held in i.
 */
package app.bindings.schedule;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import net.serverdata.newmeeting.R;

public final class ListItemCalendarEmptyBinding implements ViewBinding {

    private final LinearLayout rootLayout;
    public final TextView connectCalendar;
    public final ImageView image;
    public final TextView text;

    private ListItemCalendarEmptyBinding(LinearLayout linearLayout, TextView textView, ImageView imageView, TextView textView2) {
        this.rootLayout = linearLayout;
        this.connectCalendar = textView;
        this.image = imageView;
        this.text = textView2;
    }

    public static ListItemCalendarEmptyBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // The parent is used only for layout params; attaching is left to the caller.
        View viewInflate = layoutInflater.inflate(R.layout.list_item_calendar_empty, viewGroup, false);
        int i = R.id.connectCalendar;
        TextView textView = (TextView) ViewBindings.findChildViewById(viewInflate, R.id.connectCalendar);
        if (textView != null) {
            i = R.id.image;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(viewInflate, R.id.image);
            if (imageView != null) {
                // The text ID is taken from the net.evvotec.logger R class, and both the lookup
                // and the error message use it.
                i = net.evvotec.logger.R.id.text;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(viewInflate, net.evvotec.logger.R.id.text);
                if (textView2 != null) {
                    // The LinearLayout cast ties this binding to the root type of the layout, so
                    // changing the root in the layout means changing this cast too.
                    return new ListItemCalendarEmptyBinding((LinearLayout) viewInflate, textView, imageView, textView2);
                }
            }
        }
        // getResourceName turns the stored ID into its full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(i)));
    }

    /**
     * Returns the same root as getRoot, typed as LinearLayout.
     */
    public final LinearLayout getRootLayout() {
        return this.rootLayout;
    }

    @Override // viewbinding.ViewBinding
    public final View getRoot() {
        return this.rootLayout;
    }
}
