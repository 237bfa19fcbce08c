/*
 * Shows an undelivered chat notice in a RecyclerView row by writing its message text into the
 * bound content view. The holder keeps the binding for later binds.
 */
package chat.ui2;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import chat.ChatNotice;
import app.databinding.SwitchableLayoutBinding;

public final class UndeliveredMessageViewHolder extends RecyclerView.ViewHolder {
    private final SwitchableLayoutBinding binding;

    public UndeliveredMessageViewHolder(@NonNull SwitchableLayoutBinding binding) {
        super(binding.getRootConstraintLayout());
        this.binding = binding;
    }

    public final void bind(ChatNotice message) {
        // A null notice returns early, leaving the previous text in the recycled row.
        if (message == null) return;

        ((TextView) this.binding.content).setText(message.getMessage());
    }
}
