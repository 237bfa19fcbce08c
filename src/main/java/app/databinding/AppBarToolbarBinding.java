/*
 * Binds an app bar and its toolbar, and keeps an integer type that decides how getRoot reports the
 * root. bind builds the AppBarLayout variant, while the public constructor lets a caller pick any
 * type.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;

import androidx.viewbinding.ViewBindings;
import net.serverdata.newmeeting.R;

public final class AppBarToolbarBinding implements ViewBinding {
    public final View appBar;
    private final LinearLayout rootView;
    public final View toolbar;
    public final int layoutType;

    /**
     * The passed view becomes both the root and appBar, which type-checks because AppBarLayout
     * extends LinearLayout. bind sets the type to 1, so getRoot returns the root through the
     * AppBarLayout cast.
     */
    public static AppBarToolbarBinding bind(View view) {
        AppBarLayout appBarLayout = (AppBarLayout) view;
        Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, R.id.toolbar);
        if (toolbar != null) {
            return new AppBarToolbarBinding(appBarLayout, appBarLayout, toolbar, 1);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.toolbar)));
    }

    @Override
    public final View getRoot() {
        // Type 0 roots at a plain LinearLayout; any other type roots at an AppBarLayout.
        switch (layoutType) {
            case 0:
                return this.rootView;
            default:
                return (AppBarLayout) this.rootView;
        }
    }

    /**
     * A caller passing any key other than 0 must pass an AppBarLayout as linearLayout, or getRoot
     * throws a ClassCastException.
     */
    public AppBarToolbarBinding(LinearLayout linearLayout, View view, View view2, int key) {
        layoutType = key;
        this.rootView = linearLayout;
        this.appBar = view;
        this.toolbar = view2;
    }

    public final LinearLayout getRootLayout() {
        return this.rootView;
    }
}
