/*
 * Wraps one settings navigation row, a LinearLayoutCompat whose title TextView is found under the
 * platform's android.R.id.title id rather than an app id. inflate creates the row and delegates to
 * bind, which FragmentSettingsNavigationBinding.bind also calls for each included row.
 */
package net.evvotec.anymeeting.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import net.evvotec.anymeeting.common.R;

import views.ViewFinder;

import androidx.viewbinding.ViewBinding;

public final class LayoutSettingsNavigationItemBinding implements ViewBinding {
    private final LinearLayoutCompat rootView;
    public final TextView title;

    private LayoutSettingsNavigationItemBinding(LinearLayoutCompat rootView2, TextView title2) {
        this.rootView = rootView2;
        this.title = title2;
    }

    @Override
    public LinearLayoutCompat getRoot() {
        return this.rootView;
    }

    public static LayoutSettingsNavigationItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutSettingsNavigationItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false and adding afterwards lets the parent supply layout
        // params; a null parent with attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.layout_settings_navigation_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LayoutSettingsNavigationItemBinding bind(View rootView2) {
        // A null lookup result falls through to the exception below, which names the title id.
        TextView title2 = (TextView) ViewFinder.findChildViewById(rootView2, android.R.id.title);
        if (title2 != null) {
            return new LayoutSettingsNavigationItemBinding((LinearLayoutCompat) rootView2, title2);
        }
        String resourceName = rootView2.getResources().getResourceName(android.R.id.title);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
