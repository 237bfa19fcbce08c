/*
 * A bottom-navigation item view that gives its Material base class two resource ids, one for a
 * dimension and one for the item layout, through overridden hooks.
 */
package app.ui.navigation;

import android.content.Context;

import net.serverdata.newmeeting.R;

public final class BottomNavItemView extends com.google.android.material.navigation.a_2 {
    public BottomNavItemView(Context context) {
        super(context);
    }

    @Override
    protected final int k() {
        return R.dimen.design_bottom_navigation_margin;
    }

    @Override
    protected final int l() {
        return R.layout.design_bottom_navigation_item;
    }
}
