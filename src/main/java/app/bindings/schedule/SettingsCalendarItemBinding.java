/*
 * Inflates the settings_calendar_item layout and wraps its root and its summary text view. If a
 * required id is absent, it throws a NullPointerException naming the first one.
 */
package app.bindings.schedule;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.serverdata.newmeeting.R;

public final class SettingsCalendarItemBinding implements ViewBinding {
    private final LinearLayoutCompat rootView;
    public final TextView summary;

    private SettingsCalendarItemBinding(LinearLayoutCompat rootView, TextView summary) {
        this.rootView = rootView;
        this.summary = summary;
    }

    public static SettingsCalendarItemBinding inflate(LayoutInflater layoutInflater) {
        View root = layoutInflater.inflate(R.layout.settings_calendar_item, null, false);
        // id of the view being looked up, named in the error if it is missing
        int id = android.R.id.summary;
        // summary is stored in a field, while title at the next step only has to be present.
        TextView summary = (TextView) ViewBindings.findChildViewById(root, id);
        if (summary != null) {
            id = android.R.id.title;
            if (((TextView) ViewBindings.findChildViewById(root, id)) != null) {
                return new SettingsCalendarItemBinding((LinearLayoutCompat) root, summary);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }

    /**
     * Returns the root typed as LinearLayoutCompat, whereas getRoot widens the same object to
     * View.
     */
    public final LinearLayoutCompat getRootView() {
        return this.rootView;
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
