// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.CountDownLatch;

public class ThreadUtils {
  public static void checkIsOnMainThread() {
    if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
      throw new IllegalStateException("Not on main thread!");
    }
  }

  public static void awaitUninterruptibly(CountDownLatch latch) {
    boolean interrupted = false;
    while (true) {
      try {
        latch.await();
        break;
      } catch (InterruptedException e) {
        interrupted = true;
      }
    }
    if (interrupted) Thread.currentThread().interrupt();
  }

  /** Runs the task on the handler's thread, first in its queue, and waits for it. */
  public static void invokeAtFrontUninterruptibly(Handler handler, Runnable runner) {
    if (handler.getLooper().getThread() == Thread.currentThread()) {
      runner.run();
      return;
    }
    CountDownLatch done = new CountDownLatch(1);
    RuntimeException[] failure = new RuntimeException[1];
    handler.postAtFrontOfQueue(() -> {
      try {
        runner.run();
      } catch (RuntimeException e) {
        failure[0] = e;
      }
      done.countDown();
    });
    awaitUninterruptibly(done);
    // Rethrows the task's own exception; the real utility wraps it in a new RuntimeException.
    if (failure[0] != null) throw failure[0];
  }
}
