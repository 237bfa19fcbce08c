/*
 * Inflates the debug settings layout and wraps its root, requiring only that the child with id
 * advanced is present. The binding exposes no child fields, so callers use getRoot to attach the
 * returned tree.
 */
package app.bindings.screens;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.serverdata.newmeeting.R;

public final class SettingsDebugBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    private SettingsDebugBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    /**
     * Inflates with a null parent and attachToRoot false, so the tree comes back detached and the
     * caller must add getRoot to a container. The root must be a ConstraintLayout, or the cast
     * throws.
     */
    public static SettingsDebugBinding inflate(LayoutInflater layoutInflater) {
        View root = layoutInflater.inflate(R.layout.fragment_settings_debug, null, false);
        // The fragment container is looked up only to enforce its presence and is not kept.
        FragmentContainerView advanced = (FragmentContainerView) ViewBindings.findChildViewById(root, R.id.advanced);
        if (advanced != null) {
            return new SettingsDebugBinding((ConstraintLayout) root);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(
                root.getResources().getResourceName(R.id.advanced)));
    }

    @Override
    public final View getRoot() {
        return rootView;
    }
}
