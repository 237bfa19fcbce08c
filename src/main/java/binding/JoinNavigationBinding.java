/*
 * Inflates the join-navigation layout and keeps only its ConstraintLayout root. Inflation fails
 * unless the joinNavHostFragment container is present.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.serverdata.newmeeting.R;

public final class JoinNavigationBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    private JoinNavigationBinding(ConstraintLayout constraintLayout) {
        this.rootView = constraintLayout;
    }

    public static JoinNavigationBinding inflate(LayoutInflater layoutInflater) {
        View inflate = layoutInflater.inflate(R.layout.fragment_join_navigation, null, false);
        // The container is only checked. No field holds it, so callers find it some other way.
        if (((FragmentContainerView) ViewBindings.findChildViewById(inflate, R.id.joinNavHostFragment)) != null) {
            return new JoinNavigationBinding((ConstraintLayout) inflate);
        }
        // Thrown when the container is absent. Its message names the container's resource.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(R.id.joinNavHostFragment)));
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
