/*
 * Binds the transparent toolbar layout: the root view is cast to AppBarLayout and reused as the
 * appbar field, and the Toolbar child is looked up by id. inflate creates the view from the layout
 * resource and hands it to bind, which throws a NullPointerException naming the toolbar id if that
 * child is missing.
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

public final class LayoutTransparentToolbarBinding implements ViewBinding {
    public final AppBarLayout appbar;
    private final AppBarLayout rootView;
    public final Toolbar toolbar;

    /**
     * appbar2 and rootView2 are always the same instance when built by bind.
     */
    private LayoutTransparentToolbarBinding(AppBarLayout rootView2, AppBarLayout appbar2, Toolbar toolbar2) {
        this.rootView = rootView2;
        this.appbar = appbar2;
        this.toolbar = toolbar2;
    }

    @Override
    public AppBarLayout getRoot() {
        return this.rootView;
    }

    public static LayoutTransparentToolbarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutTransparentToolbarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_transparent_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LayoutTransparentToolbarBinding bind(View rootView2) {
        // A root of any other class fails this cast with ClassCastException, before the toolbar
        // lookup runs.
        AppBarLayout appBarLayout = (AppBarLayout) rootView2;
        int id = R.id.toolbar;
        Toolbar toolbar2 = (Toolbar) ViewFinder.findChildViewById(rootView2, id);
        if (toolbar2 != null) {
            return new LayoutTransparentToolbarBinding(appBarLayout, appBarLayout, toolbar2);
        }
        String resourceName = rootView2.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
