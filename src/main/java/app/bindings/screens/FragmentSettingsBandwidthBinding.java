/*
 * Inflates the fragment_settings_bandwidth layout and returns a binding that holds only its
 * ConstraintLayout root. It first requires a LinearLayout with id bottomLogo and a
 * FragmentContainerView with id settings beneath that root.
 */
package app.bindings.screens;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.serverdata.newmeeting.R;

public final class FragmentSettingsBandwidthBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    private FragmentSettingsBandwidthBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    public static FragmentSettingsBandwidthBinding inflate(LayoutInflater layoutInflater) {
        View root = layoutInflater.inflate(R.layout.fragment_settings_bandwidth, null, false);
        // id of the view being looked up, named in the error if it is missing
        int id = R.id.bottomLogo;
        // bottomLogo is checked first and settings second, so if both are missing the message
        // names bottomLogo.
        if (((LinearLayout) ViewBindings.findChildViewById(root, id)) != null) {
            id = R.id.settings;
            if (((FragmentContainerView) ViewBindings.findChildViewById(root, id)) != null) {
                // Neither checked child is kept, so callers needing them must find them by id on
                // getRoot().
                return new FragmentSettingsBandwidthBinding((ConstraintLayout) root);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
