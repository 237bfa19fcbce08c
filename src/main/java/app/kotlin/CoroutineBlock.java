/*
 * Holds a three-argument coroutine body that takes a CoroutineReceiver, an input of type T and a
 * Continuation; CoroutineUtils.runCoroutine reads it through getBlock.
 */
package app.kotlin;

import app.function.Function3;
import app.kotlin.coroutines.Continuation;

public final class CoroutineBlock<T, R> {
   private final Function3<CoroutineReceiver<T, R>, T, Continuation<? super R>, Object> block;

   public CoroutineBlock(Function3<? super CoroutineReceiver<T, R>, ? super T, ? super Continuation<? super R>, ? extends Object> block) {
      // The double cast drops the wildcards so getBlock can return an exact Function3 type; the
      // cast is unchecked and does not inspect the block at run time.
      this.block = (Function3<CoroutineReceiver<T, R>, T, Continuation<? super R>, Object>) (Function3) block;
   }

   public final Function3<CoroutineReceiver<T, R>, T, Continuation<? super R>, Object> getBlock() {
      return this.block;
   }
}
