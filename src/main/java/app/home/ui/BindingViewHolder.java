/*
 * RecyclerView holder whose item view is the root view of the given ListItem.
 */
package app.home.ui;

import androidx.recyclerview.widget.RecyclerView;

import app.bindings.schedule.ListItem;

public final class BindingViewHolder extends RecyclerView.ViewHolder {
    public BindingViewHolder(ListItem listItem) {
        super(listItem.getRoot());
    }
}
