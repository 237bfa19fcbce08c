/*
 * Inflates the fragment_main_content layout and requires a BottomNavigationView and a
 * FragmentContainerView with id tabsNavHostFragment under its root. It keeps the navigation view
 * and the root.
 */
package app.bindings.screens;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.serverdata.newmeeting.R;

public final class FragmentMainContentBinding implements ViewBinding {
    public final BottomNavigationView bottomNavigation;
    private final LinearLayout rootView;

    private FragmentMainContentBinding(LinearLayout rootView, BottomNavigationView bottomNavigation) {
        this.rootView = rootView;
        this.bottomNavigation = bottomNavigation;
    }

    public static FragmentMainContentBinding inflate(LayoutInflater layoutInflater) {
        View root = layoutInflater.inflate(R.layout.fragment_main_content, null, false);
        // The root is cast before any lookup. A root that is not a LinearLayout therefore throws
        // ClassCastException even when both children are present, and that error wins over any
        // missing-view error.
        LinearLayout linearLayout = (LinearLayout) root;
        // id of the view being looked up, named in the error if it is missing
        int id = R.id.bottomNavigation;
        BottomNavigationView bottomNavigation = (BottomNavigationView) ViewBindings.findChildViewById(root, id);
        if (bottomNavigation != null) {
            id = R.id.tabsNavHostFragment;
            // tabsNavHostFragment is required but is not kept in a field, so callers must find it
            // by id on getRoot().
            if (((FragmentContainerView) ViewBindings.findChildViewById(root, id)) != null) {
                return new FragmentMainContentBinding(linearLayout, bottomNavigation);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
