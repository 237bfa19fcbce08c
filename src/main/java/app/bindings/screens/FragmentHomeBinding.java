/*
 * Inflates the fragment_home layout and returns a binding that holds only its ConstraintLayout
 * root. It first confirms that a FragmentContainerView with id containerCalendar sits under that
 * root.
 */
package app.bindings.screens;

import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.serverdata.newmeeting.R;

public final class FragmentHomeBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    private FragmentHomeBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    public static FragmentHomeBinding inflate(LayoutInflater layoutInflater) {
        View root = layoutInflater.inflate(R.layout.fragment_home, null, false);
        // There is a single required id, so id is never reassigned. If containerCalendar is
        // missing, the message names it.
        int id = R.id.containerCalendar;
        if (((FragmentContainerView) ViewBindings.findChildViewById(root, id)) != null) {
            return new FragmentHomeBinding((ConstraintLayout) root);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
