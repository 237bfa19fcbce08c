/*
 * Inflates the join-meeting layout and checks that every required child view exists before it
 * hands back typed references to them. inflate looks up each ID in a fixed order. It stops at the
 * first lookup that returns null and throws a NullPointerException that names that resource, so a
 * caller never receives a binding with a missing field. The root must be a LinearLayout, and the
 * binding holds it privately, exposing it only through getRoot.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.serverdata.newmeeting.R;

/**
 * Fields are final and set once. The title view is checked but not kept.
 */
public final class JoinMeetingBinding implements ViewBinding {
    public final Button cancelBtn;
    public final TextInputEditText codeEditText;
    public final RecyclerView codeHint;
    public final TextInputLayout codeLayout;
    public final TextInputEditText emailEditText;
    public final TextInputLayout emailLayout;
    public final Button joinBtn;
    public final FrameLayout joinProgress;
    public final TextView loadingText;
    public final TextInputEditText nameEditText;
    public final TextInputLayout nameLayout;
    private final LinearLayout rootView;
    public final ScrollView scrollview;

    /**
     * Private, so inflate is the only way to obtain a binding. The parameters follow field order,
     * not lookup order.
     */
    private JoinMeetingBinding(LinearLayout linearLayout, Button button, TextInputEditText textInputEditText, RecyclerView recyclerView, TextInputLayout textInputLayout, TextInputEditText textInputEditText2, TextInputLayout textInputLayout2, Button button2, FrameLayout frameLayout, TextView textView, TextInputEditText textInputEditText3, TextInputLayout textInputLayout3, ScrollView scrollView) {
        this.rootView = linearLayout;
        this.cancelBtn = button;
        this.codeEditText = textInputEditText;
        this.codeHint = recyclerView;
        this.codeLayout = textInputLayout;
        this.emailEditText = textInputEditText2;
        this.emailLayout = textInputLayout2;
        this.joinBtn = button2;
        this.joinProgress = frameLayout;
        this.loadingText = textView;
        this.nameEditText = textInputEditText3;
        this.nameLayout = textInputLayout3;
        this.scrollview = scrollView;
    }

    /**
     * Inflates with no parent and without attaching. The caller must add getRoot() to a hierarchy
     * itself.
     */
    public static JoinMeetingBinding inflate(LayoutInflater layoutInflater) {
        View inflate = layoutInflater.inflate(R.layout.fragment_join_meeting, null, false);
        // i always holds the ID currently being looked up, so the final throw names the first view
        // that is missing. For example, if codeHint is absent, i is R.id.codeHint when the throw
        // runs.
        int i = R.id.cancelBtn;
        Button button = (Button) ViewBindings.findChildViewById(inflate, R.id.cancelBtn);
        if (button != null) {
            i = R.id.codeEditText;
            TextInputEditText textInputEditText = (TextInputEditText) ViewBindings.findChildViewById(inflate, R.id.codeEditText);
            if (textInputEditText != null) {
                i = R.id.codeHint;
                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(inflate, R.id.codeHint);
                if (recyclerView != null) {
                    i = R.id.codeLayout;
                    TextInputLayout textInputLayout = (TextInputLayout) ViewBindings.findChildViewById(inflate, R.id.codeLayout);
                    if (textInputLayout != null) {
                        i = R.id.emailEditText;
                        TextInputEditText textInputEditText2 = (TextInputEditText) ViewBindings.findChildViewById(inflate, R.id.emailEditText);
                        if (textInputEditText2 != null) {
                            i = R.id.emailLayout;
                            TextInputLayout textInputLayout2 = (TextInputLayout) ViewBindings.findChildViewById(inflate, R.id.emailLayout);
                            if (textInputLayout2 != null) {
                                i = R.id.joinBtn;
                                Button button2 = (Button) ViewBindings.findChildViewById(inflate, R.id.joinBtn);
                                if (button2 != null) {
                                    i = R.id.joinProgress;
                                    FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(inflate, R.id.joinProgress);
                                    if (frameLayout != null) {
                                        // The joinTitle view must exist for the binding to
                                        // succeed, but no field keeps it after this check.
                                        i = R.id.joinTitle;
                                        TextView textView = (TextView) ViewBindings.findChildViewById(inflate, R.id.joinTitle);
                                        if (textView != null) {
                                            i = R.id.loadingText;
                                            TextView textView2 = (TextView) ViewBindings.findChildViewById(inflate, R.id.loadingText);
                                            if (textView2 != null) {
                                                i = R.id.nameEditText;
                                                TextInputEditText textInputEditText3 = (TextInputEditText) ViewBindings.findChildViewById(inflate, R.id.nameEditText);
                                                if (textInputEditText3 != null) {
                                                    i = R.id.nameLayout;
                                                    TextInputLayout textInputLayout3 = (TextInputLayout) ViewBindings.findChildViewById(inflate, R.id.nameLayout);
                                                    if (textInputLayout3 != null) {
                                                        i = R.id.scrollview;
                                                        ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(inflate, R.id.scrollview);
                                                        if (scrollView != null) {
                                                            // textView2, the loadingText view, fills the
                                                            // loadingText slot. textView, the title, is left
                                                            // out.
                                                            return new JoinMeetingBinding((LinearLayout) inflate, button, textInputEditText, recyclerView, textInputLayout, textInputEditText2, textInputLayout2, button2, frameLayout, textView2, textInputEditText3, textInputLayout3, scrollView);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached as soon as any lookup returns null. getResourceName turns the ID into its
        // package:type/entry name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    /**
     * Returns the inflated LinearLayout root.
     */
    @Override
    public final View getRoot() {
        return this.rootView;
    }
}
