/*
 * Binds the shadow toolbar layout to two typed fields: an AppBarLayout that is the layout's root
 * and the Toolbar inside it. Both inflate overloads end in bind, which checks for the toolbar
 * child and otherwise throws with that child's resource name.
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

public final class LayoutShadowToolbarBinding implements ViewBinding {
    public final AppBarLayout appbar;
    private final AppBarLayout rootView;
    public final Toolbar toolbar;

    /**
     * bind passes the root twice, so rootView and appbar are one AppBarLayout under two names.
     */
    private LayoutShadowToolbarBinding(AppBarLayout rootView2, AppBarLayout appbar2, Toolbar toolbar2) {
        this.rootView = rootView2;
        this.appbar = appbar2;
        this.toolbar = toolbar2;
    }

    @Override
    public AppBarLayout getRoot() {
        return this.rootView;
    }

    public static LayoutShadowToolbarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent lends its layout params to the inflater without attaching. addView runs only when
     * attachToParent is set, and then parent must not be null.
     */
    public static LayoutShadowToolbarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_shadow_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must be an AppBarLayout; the cast below runs before any child lookup.
     */
    public static LayoutShadowToolbarBinding bind(View rootView2) {
        AppBarLayout appBarLayout = (AppBarLayout) rootView2;
        int id = R.id.toolbar;
        Toolbar toolbar2 = (Toolbar) ViewFinder.findChildViewById(rootView2, id);
        if (toolbar2 != null) {
            return new LayoutShadowToolbarBinding(appBarLayout, appBarLayout, toolbar2);
        }
        String resourceName = rootView2.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
