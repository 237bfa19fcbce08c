/*
 * Inflates the fragment_settings_advanced layout and returns a binding with only its
 * ConstraintLayout root. It first requires a FragmentContainerView with id advanced and a
 * LinearLayout with id bottomLogo beneath that root.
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

public final class FragmentSettingsAdvancedBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    private FragmentSettingsAdvancedBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    public static FragmentSettingsAdvancedBinding inflate(LayoutInflater layoutInflater) {
        View root = layoutInflater.inflate(R.layout.fragment_settings_advanced, null, false);
        // id of the view being looked up, named in the error if it is missing
        int id = R.id.advanced;
        // Neither required view is stored. They are checked in the order advanced, then
        // bottomLogo, so if both are missing the error names advanced.
        if (((FragmentContainerView) ViewBindings.findChildViewById(root, id)) != null) {
            id = R.id.bottomLogo;
            if (((LinearLayout) ViewBindings.findChildViewById(root, id)) != null) {
                // The cast to ConstraintLayout waits until both checks pass.
                return new FragmentSettingsAdvancedBinding((ConstraintLayout) root);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
