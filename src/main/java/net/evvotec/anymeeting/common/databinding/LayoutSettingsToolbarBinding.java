/*
 * Binds the settings toolbar layout, whose root view is itself the AppBarLayout and which contains
 * a Toolbar. inflate builds the view from the layout resource and passes it to bind. bind requires
 * only the toolbar child and throws a NullPointerException naming its id when that child is
 * absent.
 */
package net.evvotec.anymeeting.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import net.evvotec.anymeeting.common.R;

import views.ViewFinder;

import androidx.viewbinding.ViewBinding;

public final class LayoutSettingsToolbarBinding implements ViewBinding {
    public final AppBarLayout appbar;
    private final AppBarLayout rootView;
    public final Toolbar toolbar;

    /**
     * bind always passes the same object as rootView2 and appbar2, so getRoot and appbar return
     * one view.
     */
    private LayoutSettingsToolbarBinding(AppBarLayout rootView2, AppBarLayout appbar2, Toolbar toolbar2) {
        this.rootView = rootView2;
        this.appbar = appbar2;
        this.toolbar = toolbar2;
    }

    @Override
    public AppBarLayout getRoot() {
        return this.rootView;
    }

    public static LayoutSettingsToolbarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent only lends layout params during inflation; it is attached afterwards, and only
     * when attachToParent is true.
     */
    public static LayoutSettingsToolbarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_settings_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LayoutSettingsToolbarBinding bind(View rootView2) {
        // Casting first means a root that is not an AppBarLayout raises ClassCastException before
        // the toolbar is searched.
        AppBarLayout appBarLayout = (AppBarLayout) rootView2;
        int id = R.id.toolbar;
        Toolbar toolbar2 = (Toolbar) ViewFinder.findChildViewById(rootView2, id);
        if (toolbar2 != null) {
            return new LayoutSettingsToolbarBinding(appBarLayout, appBarLayout, toolbar2);
        }
        String resourceName = rootView2.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
