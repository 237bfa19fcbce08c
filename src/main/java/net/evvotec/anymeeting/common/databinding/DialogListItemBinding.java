/*
 * Binds the dialog_list_item layout, a single AppCompatCheckedTextView that is both root and text
 * field. Both inflate overloads end in bind, which only checks for null and casts.
 */
package net.evvotec.anymeeting.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import net.evvotec.anymeeting.common.R;

public final class DialogListItemBinding implements ViewBinding {
    private final AppCompatCheckedTextView rootView;
    public final AppCompatCheckedTextView text;

    private DialogListItemBinding(AppCompatCheckedTextView appCompatCheckedTextView, AppCompatCheckedTextView appCompatCheckedTextView2) {
        this.rootView = appCompatCheckedTextView;
        this.text = appCompatCheckedTextView2;
    }

    public static DialogListItemBinding bind(View view) {
        // A null view throws NullPointerException with message rootView before the cast is tried.
        Objects.requireNonNull(view, "rootView");
        AppCompatCheckedTextView appCompatCheckedTextView = (AppCompatCheckedTextView) view;
        // The same view is passed twice, so text and rootView always point to one widget.
        return new DialogListItemBinding(appCompatCheckedTextView, appCompatCheckedTextView);
    }

    public static DialogListItemBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @Override
    public AppCompatCheckedTextView getRoot() {
        return this.rootView;
    }

    public static DialogListItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Inflating unattached and adding the view by hand when z is true keeps bind working on
        // the item view rather than the parent; a null parent with z true throws.
        View inflate = layoutInflater.inflate(R.layout.dialog_list_item, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
