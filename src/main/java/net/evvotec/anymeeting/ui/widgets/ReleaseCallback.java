/*
 * Runnable that counts down its latch once, releasing a thread that waits on that latch.
 */
package net.evvotec.anymeeting.ui.widgets;

import java.util.concurrent.CountDownLatch;

final class ReleaseCallback implements Runnable {
  final CountDownLatch latch;

  @Override
  public final void run() {
    this.latch.countDown();
  }

  ReleaseCallback(CountDownLatch latch) {
    this.latch = latch;
  }
}
