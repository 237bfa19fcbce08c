/*
 * Singleton collector that drops every emitted value and completes at once with Unit, never
 * suspending.
 */
package app.flow;

import app.kotlin.Unit;
import coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class NopCollector implements FlowCollector<Object> {
   public static final NopCollector instance = new NopCollector();

    private NopCollector() {
    }

    @Override // kotlinx.coroutines.flow.FlowCollector
    public final Object emit(Object obj, Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }
}
