/*
 * Binds an inflated settings navigation layout to typed fields: the root is a LinearLayoutCompat
 * holding three included navigation items, each wrapped in its own item binding. Callers either
 * inflate the layout through inflate or pass an existing view to bind. Both paths end in bind,
 * which looks the children up in a fixed order and fails fast with the resource name of the first
 * one it cannot find.
 */
package net.evvotec.anymeeting.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;

import net.evvotec.anymeeting.common.R;

import views.ViewFinder;

import androidx.viewbinding.ViewBinding;

public final class FragmentSettingsNavigationBinding implements ViewBinding {
    public final LayoutSettingsNavigationItemBinding advanced;
    public final LayoutSettingsNavigationItemBinding bandwidth;
    public final LayoutSettingsNavigationItemBinding debug;
    /**
     * Kept private and exposed only through getRoot, typed as the layout's root class.
     */
    private final LinearLayoutCompat rootView;

    private FragmentSettingsNavigationBinding(LinearLayoutCompat rootView2, LayoutSettingsNavigationItemBinding advanced2, LayoutSettingsNavigationItemBinding bandwidth2, LayoutSettingsNavigationItemBinding debug2) {
        this.rootView = rootView2;
        this.advanced = advanced2;
        this.bandwidth = bandwidth2;
        this.debug = debug2;
    }

    @Override
    public LinearLayoutCompat getRoot() {
        return this.rootView;
    }

    public static FragmentSettingsNavigationBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is handed to the inflater with attach set to false so it can supply layout
     * params, and the view is added by hand only when asked. The parent must be non-null when
     * attachToParent is true.
     */
    public static FragmentSettingsNavigationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_settings_navigation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentSettingsNavigationBinding bind(View rootView2) {
        // id always holds the view currently looked up, so the error names the missing one
        int id = R.id.advanced;
        View findChildViewById = ViewFinder.findChildViewById(rootView2, id);
        if (findChildViewById != null) {
            LayoutSettingsNavigationItemBinding binding = LayoutSettingsNavigationItemBinding.bind(findChildViewById);
            id = R.id.bandwidth;
            View findChildViewById2 = ViewFinder.findChildViewById(rootView2, id);
            if (findChildViewById2 != null) {
                LayoutSettingsNavigationItemBinding binding2 = LayoutSettingsNavigationItemBinding.bind(findChildViewById2);
                id = R.id.debug;
                View findChildViewById3 = ViewFinder.findChildViewById(rootView2, id);
                if (findChildViewById3 != null) {
                    // The root is cast to LinearLayoutCompat, so passing a view of another class
                    // raises ClassCastException rather than the missing-view error.
                    return new FragmentSettingsNavigationBinding((LinearLayoutCompat) rootView2, binding, binding2, LayoutSettingsNavigationItemBinding.bind(findChildViewById3));
                }
            }
        }
        String resourceName = rootView2.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
