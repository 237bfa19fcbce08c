/*
 * Shows a service chat message in a RecyclerView row by writing its text into the bound content
 * view. The holder keeps the binding so later binds can reach the content view.
 */
package chat.ui2;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import chat.ChatMessage;
import app.databinding.SwitchableContainerBinding;

public final class ServiceMessageViewHolder extends RecyclerView.ViewHolder {
    private final SwitchableContainerBinding binding;

    public ServiceMessageViewHolder(@NonNull SwitchableContainerBinding binding) {
        super(binding.getRootConstraintLayout());
        this.binding = binding;
    }

    public final void bind(ChatMessage message) {
        // A null message returns early, leaving whatever text the recycled row last showed.
        if (message == null) return;

        ((TextView) this.binding.content).setText(message.getMessage());
    }
}
