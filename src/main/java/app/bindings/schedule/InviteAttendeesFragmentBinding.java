/*
 * Inflates the invite-attendees screen and collects its email input, chips container, scroll view,
 * two divider views and error text. inflate checks seven children in a fixed order, the toolbar
 * among them, and updates i before each lookup so the NullPointerException names the first one
 * absent. The toolbar is bound but not kept, so the result exposes six children plus the
 * LinearLayout root.
 */
package app.bindings.schedule;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import net.serverdata.newmeeting.R;
import net.evvotec.anymeeting.common.databinding.ToolbarShadowBinding;

public final class InviteAttendeesFragmentBinding implements ViewBinding {

    private final LinearLayout rootLayout;
    public final FlexboxLayout chipsLayout;
    public final View defaultDivider;
    public final EditText emailsInput;
    public final View errorDivider;
    public final ScrollView scrollView;
    public final TextView wrongEmailInfo;

    private InviteAttendeesFragmentBinding(LinearLayout linearLayout, FlexboxLayout flexboxLayout, View view, EditText editText, View view2, ScrollView scrollView, TextView textView) {
        this.rootLayout = linearLayout;
        this.chipsLayout = flexboxLayout;
        this.defaultDivider = view;
        this.emailsInput = editText;
        this.errorDivider = view2;
        this.scrollView = scrollView;
        this.wrongEmailInfo = textView;
    }

    public static InviteAttendeesFragmentBinding inflate(LayoutInflater layoutInflater) {
        View viewInflate = layoutInflater.inflate(R.layout.invite_attendees_fragment, null, false);
        int i = R.id.chipsLayout;
        FlexboxLayout flexboxLayout = (FlexboxLayout) ViewBindings.findChildViewById(viewInflate, R.id.chipsLayout);
        if (flexboxLayout != null) {
            i = R.id.defaultDivider;
            // Divider children are plain Views, so no cast is applied; both defaultDivider and
            // errorDivider are required.
            View defaultDividerView = ViewBindings.findChildViewById(viewInflate, R.id.defaultDivider);
            if (defaultDividerView != null) {
                i = R.id.emailsInput;
                EditText editText = (EditText) ViewBindings.findChildViewById(viewInflate, R.id.emailsInput);
                if (editText != null) {
                    i = R.id.errorDivider;
                    View errorDividerView = ViewBindings.findChildViewById(viewInflate, R.id.errorDivider);
                    if (errorDividerView != null) {
                        i = R.id.scrollView;
                        ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(viewInflate, R.id.scrollView);
                        if (scrollView != null) {
                            i = R.id.toolbar_layout;
                            View toolbarLayout = ViewBindings.findChildViewById(viewInflate, R.id.toolbar_layout);
                            if (toolbarLayout != null) {
                                // The toolbar is bound in the middle of the chain; if it is
                                // absent, wrongEmailInfo is never looked up and the message names
                                // toolbar_layout.
                                ToolbarShadowBinding.bind(toolbarLayout);
                                i = R.id.wrongEmailInfo;
                                TextView textView = (TextView) ViewBindings.findChildViewById(viewInflate, R.id.wrongEmailInfo);
                                if (textView != null) {
                                    // The argument order must match the private constructor: the
                                    // default divider comes before the input and the error divider
                                    // after it.
                                    return new InviteAttendeesFragmentBinding((LinearLayout) viewInflate, flexboxLayout, defaultDividerView, editText, errorDividerView, scrollView, textView);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: a layout missing only scrollView fails with the name of scrollView, because i
        // was set to it just before its lookup.
        throw new NullPointerException("Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(i)));
    }

    /**
     * Returns the same LinearLayout as getRoot, so callers that need LinearLayout methods do not
     * have to cast.
     */
    public final LinearLayout getRootLayout() {
        return this.rootLayout;
    }

    @Override // viewbinding.ViewBinding
    public final View getRoot() {
        return this.rootLayout;
    }
}
