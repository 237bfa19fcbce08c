/*
 * Flow whose collection runs the stored three-argument block inside a fresh ScopedFlowCoroutine
 * created for each collect call.
 */
package app.flow;

import app.kotlin.Unit;
import coroutines.Continuation;
import coroutines.CoroutineContext;
import dispatch.BundleUtils;
import app.function.Function3;
import intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class ScopedFlow implements Flow {
   final Function3 block;

    public ScopedFlow(Function3 block) {
        this.block = block;
    }

    @Override // kotlinx.coroutines.flow.Flow
    public final Object collect(FlowCollector collector, Continuation continuation) {
        CoroutineContext coroutineContext = continuation.getContext();
        // The coroutine is built from the collector's own context and continuation.
        ScopedFlowCoroutine coroutine = new ScopedFlowCoroutine(coroutineContext, continuation);
        // Starts the coroutine with a task holding the block and the collector.
        Object startUndispatched = BundleUtils.startUndispatched(coroutine, coroutine, new SocketConnectionImpl(this.block, collector, null));
        // A suspended start returns the marker so collect suspends. Otherwise collection has
        // finished and Unit is returned.
        if (startUndispatched == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return startUndispatched;
        }
        return Unit.INSTANCE;
    }
}
