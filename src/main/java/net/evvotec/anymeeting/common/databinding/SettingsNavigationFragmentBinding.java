/*
 * Binds the settings_navigation_fragment layout, a LinearLayoutCompat holding three included item
 * views, to typed fields. Each included view is found by ID and then wrapped with
 * SettingsNavigationItemBinding.bind, giving one nested binding per item. inflate produces the
 * root and passes it to bind, which throws as soon as one of the three IDs is absent.
 */
package net.evvotec.anymeeting.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import net.evvotec.anymeeting.common.R;

public final class SettingsNavigationFragmentBinding implements ViewBinding {
    /**
     * Nested bindings for the included items; each wraps the child view found under the ID of the
     * same name.
     */
    public final SettingsNavigationItemBinding advanced;
    public final SettingsNavigationItemBinding bandwidth;
    public final SettingsNavigationItemBinding debug;
    private final LinearLayoutCompat rootView;

    private SettingsNavigationFragmentBinding(LinearLayoutCompat linearLayoutCompat, SettingsNavigationItemBinding settingsNavigationItemBinding, SettingsNavigationItemBinding settingsNavigationItemBinding2, SettingsNavigationItemBinding settingsNavigationItemBinding3) {
        this.rootView = linearLayoutCompat;
        this.advanced = settingsNavigationItemBinding;
        this.bandwidth = settingsNavigationItemBinding2;
        this.debug = settingsNavigationItemBinding3;
    }

    public static SettingsNavigationFragmentBinding bind(View view) {
        int i = R.id.advanced;
        // Each child found is bound at once, before the next ID is looked up, so the nested bind
        // for advanced runs even if bandwidth turns out to be missing.
        View findChildViewById = ViewBindings.findChildViewById(view, i);
        if (findChildViewById != null) {
            SettingsNavigationItemBinding bind = SettingsNavigationItemBinding.bind(findChildViewById);
            i = R.id.bandwidth;
            View findChildViewById2 = ViewBindings.findChildViewById(view, i);
            if (findChildViewById2 != null) {
                SettingsNavigationItemBinding bind2 = SettingsNavigationItemBinding.bind(findChildViewById2);
                i = R.id.debug;
                View findChildViewById3 = ViewBindings.findChildViewById(view, i);
                if (findChildViewById3 != null) {
                    // The third item is bound inline while constructing; the root is cast to
                    // LinearLayoutCompat unchecked.
                    return new SettingsNavigationFragmentBinding((LinearLayoutCompat) view, bind, bind2, SettingsNavigationItemBinding.bind(findChildViewById3));
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static SettingsNavigationFragmentBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @Override
    public LinearLayoutCompat getRoot() {
        return this.rootView;
    }

    public static SettingsNavigationFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Inflated unattached so bind sees the layout root; when z is true it is then added to
        // viewGroup.
        View inflate = layoutInflater.inflate(R.layout.settings_navigation_fragment, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
