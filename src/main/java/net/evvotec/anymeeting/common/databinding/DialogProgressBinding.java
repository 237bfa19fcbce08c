/*
 * Wraps the dialog_progress layout, a ConstraintLayout holding a ProgressBar and a TextView, in
 * typed fields. inflate inflates the layout and calls bind, which finds both children by ID before
 * building the binding.
 */
package net.evvotec.anymeeting.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import androidx.viewbinding.ViewBinding;

import net.evvotec.anymeeting.common.R;

public final class DialogProgressBinding implements ViewBinding {
    public final ProgressBar progress;
    public final TextView progressText;
    private final ConstraintLayout rootView;

    private DialogProgressBinding(ConstraintLayout constraintLayout, ProgressBar progressBar, TextView textView) {
        this.rootView = constraintLayout;
        this.progress = progressBar;
        this.progressText = textView;
    }

    public static DialogProgressBinding bind(View view) {
        // Lookups run progress first, then progressText; i is reassigned before each one so a
        // failure reports the ID that was not found.
        int i = R.id.progress;
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, i);
        if (progressBar != null) {
            i = R.id.progressText;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
            if (textView != null) {
                // The cast to ConstraintLayout is unchecked and throws ClassCastException if the
                // layout's root changes type.
                return new DialogProgressBinding((ConstraintLayout) view, progressBar, textView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static DialogProgressBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static DialogProgressBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Inflating unattached and adding when z is true passes the layout root to bind either
        // way; the one-argument inflate uses a null parent and false.
        View inflate = layoutInflater.inflate(R.layout.dialog_progress, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
