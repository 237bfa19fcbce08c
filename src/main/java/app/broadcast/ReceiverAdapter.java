/*
 * Thin BroadcastReceiver that forwards every received intent, with its context, to the owning
 * observer's onBroadcastReceived.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ReceiverAdapter extends BroadcastReceiver {
    final BroadcastObserver owner;

    ReceiverAdapter(BroadcastObserver owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        owner.onBroadcastReceived(context, intent);
    }
}
