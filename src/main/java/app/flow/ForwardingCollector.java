/*
 * Flow collector that hands each emitted value to its target's send call.
 */
package app.flow;

import app.kotlin.Unit;
import app.channels.ChannelUtils;
import coroutines.Continuation;
import intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.FlowCollector;

public final class ForwardingCollector<T> implements FlowCollector<T> {
   private final ChannelUtils<T> target;

    public ForwardingCollector(ChannelUtils<? super T> target) {
        this.target = (ChannelUtils<T>) target;
    }

    /**
     * Keeps the caller's suspension intact when send returns the suspend marker. Any other result
     * from send is replaced with Unit, the value emit completes with.
     */
    @Override // kotlinx.coroutines.flow.FlowCollector
    public final Object emit(T t, Continuation<? super Unit> continuation) {
        Object send = this.target.send(t, continuation);
        if (send == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return send;
        }
        return Unit.INSTANCE;
    }
}
