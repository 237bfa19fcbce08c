/*
 * Wraps the dialog_edit_text layout, a LinearLayout holding a counter TextView and a Material text
 * field inside its TextInputLayout, in typed fields. Either inflate overload creates the view tree
 * and passes it to bind, which resolves each child by ID before constructing the binding.
 */
package net.evvotec.anymeeting.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import net.evvotec.anymeeting.common.R;

public final class DialogEditTextBinding implements ViewBinding {
    public final TextView counter;
    public final TextInputEditText editText;
    public final TextInputLayout editTextLayout;
    private final LinearLayout rootView;

    private DialogEditTextBinding(LinearLayout linearLayout, TextView textView, TextInputEditText textInputEditText, TextInputLayout textInputLayout) {
        this.rootView = linearLayout;
        this.counter = textView;
        this.editText = textInputEditText;
        this.editTextLayout = textInputLayout;
    }

    public static DialogEditTextBinding bind(View view) {
        // i holds the ID currently being looked up, so when a lookup returns null the exception
        // below reports exactly that ID; checks run counter, then editText, then editTextLayout,
        // and stop at the first missing view.
        int i = R.id.counter;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
        if (textView != null) {
            i = R.id.editText;
            TextInputEditText textInputEditText = (TextInputEditText) ViewBindings.findChildViewById(view, i);
            if (textInputEditText != null) {
                i = R.id.editTextLayout;
                TextInputLayout textInputLayout = (TextInputLayout) ViewBindings.findChildViewById(view, i);
                if (textInputLayout != null) {
                    // The root is cast to LinearLayout without a check; any other root type throws
                    // ClassCastException.
                    return new DialogEditTextBinding((LinearLayout) view, textView, textInputEditText, textInputLayout);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static DialogEditTextBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static DialogEditTextBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // The parent only supplies layout parameters here; the view is attached below, and only
        // when z is true.
        View inflate = layoutInflater.inflate(R.layout.dialog_edit_text, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
