/*
 * Inflates the fragment_about layout and checks that six required views exist under its root, then
 * keeps three TextViews and the root. Lookups run in a fixed order, and the first missing id
 * aborts with a NullPointerException that names it. Only a complete tree yields an instance.
 */
package app.bindings.screens;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.common.databinding.ToolbarShadowBinding;

public final class FragmentAboutBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView endUserLicense;
    public final TextView openSourceNotice;
    public final TextView privacyPolicy;

    private FragmentAboutBinding(LinearLayout rootView, TextView endUserLicense, TextView openSourceNotice, TextView privacyPolicy) {
        this.rootView = rootView;
        this.endUserLicense = endUserLicense;
        this.openSourceNotice = openSourceNotice;
        this.privacyPolicy = privacyPolicy;
    }

    public static FragmentAboutBinding inflate(LayoutInflater layoutInflater) {
        View root = layoutInflater.inflate(R.layout.fragment_about, null, false);
        // id of the view being looked up, named in the error if it is missing
        int id = R.id.appLogo;
        // appLogo must exist as an ImageView but is never stored. Deleting it from the layout
        // makes every inflate call throw with appLogo named.
        if (((ImageView) ViewBindings.findChildViewById(root, id)) != null) {
            id = R.id.endUserLicense;
            TextView endUserLicense = (TextView) ViewBindings.findChildViewById(root, id);
            if (endUserLicense != null) {
                id = R.id.openSourceNotice;
                TextView openSourceNotice = (TextView) ViewBindings.findChildViewById(root, id);
                if (openSourceNotice != null) {
                    id = R.id.privacyPolicy;
                    TextView privacyPolicy = (TextView) ViewBindings.findChildViewById(root, id);
                    if (privacyPolicy != null) {
                        id = R.id.settingsLayout;
                        // settingsLayout is likewise presence-only, checked as a ScrollView.
                        if (((ScrollView) ViewBindings.findChildViewById(root, id)) != null) {
                            id = R.id.toolbarShadow;
                            View toolbarShadow = ViewBindings.findChildViewById(root, id);
                            if (toolbarShadow != null) {
                                // The toolbarShadow view reaches ToolbarShadowBinding.bind only
                                // after all five earlier views have been found.
                                ToolbarShadowBinding.bind(toolbarShadow);
                                // The root is cast to LinearLayout here, after the lookups. A
                                // mismatched root type therefore shows up as ClassCastException
                                // only when every child exists.
                                return new FragmentAboutBinding((LinearLayout) root, endUserLicense, openSourceNotice, privacyPolicy);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }

    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
