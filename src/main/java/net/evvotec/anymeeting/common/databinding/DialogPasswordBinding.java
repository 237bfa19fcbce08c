/*
 * Wraps the dialog_password layout, a ScrollView containing a password text field and its
 * TextInputLayout, in typed fields. inflate creates the views, and bind looks up both children by
 * ID and throws if either is missing.
 */
package net.evvotec.anymeeting.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import net.evvotec.anymeeting.common.R;

public final class DialogPasswordBinding implements ViewBinding {
    public final TextInputEditText passwordEditText;
    public final TextInputLayout passwordLayout;
    private final ScrollView rootView;

    private DialogPasswordBinding(ScrollView scrollView, TextInputEditText textInputEditText, TextInputLayout textInputLayout) {
        this.rootView = scrollView;
        this.passwordEditText = textInputEditText;
        this.passwordLayout = textInputLayout;
    }

    public static DialogPasswordBinding bind(View view) {
        // i tracks the ID being checked, first passwordEditText and then passwordLayout, so the
        // error below names the first one not found.
        int i = R.id.passwordEditText;
        TextInputEditText textInputEditText = (TextInputEditText) ViewBindings.findChildViewById(view, i);
        if (textInputEditText != null) {
            i = R.id.passwordLayout;
            TextInputLayout textInputLayout = (TextInputLayout) ViewBindings.findChildViewById(view, i);
            if (textInputLayout != null) {
                // Both children were found; the root is cast to ScrollView unchecked.
                return new DialogPasswordBinding((ScrollView) view, textInputEditText, textInputLayout);
            }
        }
        // getResourceName turns the numeric ID into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static DialogPasswordBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @Override
    public ScrollView getRoot() {
        return this.rootView;
    }

    public static DialogPasswordBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // With z true and a null parent, addView below throws NullPointerException; the
        // one-argument overload avoids this by passing false.
        View inflate = layoutInflater.inflate(R.layout.dialog_password, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
