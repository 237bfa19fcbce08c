/*
 * Exposes the COROUTINE_SUSPENDED marker and starts a CoroutineBlock by running its body in a
 * CoroutineRunner.
 */
package app.kotlin;

import app.kotlin.intrinsics.CoroutineSingletons;

public final class CoroutineUtils {
   private static final CoroutineSingletons suspended;

   static {
      suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
   }

   public static final Object getSuspended() {
      return suspended;
   }

   public static final Object runCoroutine(CoroutineBlock coroutineBlock) {
      // Each call creates a new CoroutineRunner and returns its run result unchanged.
      return (new CoroutineRunner<>(coroutineBlock.getBlock())).run();
   }
}
