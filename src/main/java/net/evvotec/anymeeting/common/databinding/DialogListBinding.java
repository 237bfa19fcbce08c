/*
 * Binds the dialog_list layout, whose root view is itself the RecyclerView, so no child lookup by
 * ID is needed.
 */
package net.evvotec.anymeeting.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import net.evvotec.anymeeting.common.R;

public final class DialogListBinding implements ViewBinding {
    public final RecyclerView list;
    private final RecyclerView rootView;

    private DialogListBinding(RecyclerView recyclerView, RecyclerView recyclerView2) {
        this.rootView = recyclerView;
        this.list = recyclerView2;
    }

    public static DialogListBinding bind(View view) {
        // Only null is rejected here, with message rootView; a root that is not a RecyclerView
        // fails at the cast instead.
        Objects.requireNonNull(view, "rootView");
        RecyclerView recyclerView = (RecyclerView) view;
        // Root and list are the same object, so getRoot() and list refer to one RecyclerView.
        return new DialogListBinding(recyclerView, recyclerView);
    }

    public static DialogListBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @Override
    public RecyclerView getRoot() {
        return this.rootView;
    }

    public static DialogListBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // attachToRoot stays false so the returned view is the inflated root rather than the
        // parent.
        View inflate = layoutInflater.inflate(R.layout.dialog_list, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
