/*
 * Runnable that MainThreadDispatcher.dispatchFirst posts to the main thread; its run method passes
 * the fragment to the dispatcher's tracker method e.
 */
package heap.android.tracking;

/*package*/ final class CreatedTask implements Runnable {
  final MainThreadDispatcher owner;
  final FragmentKey fragment;

  /*package*/ CreatedTask(MainThreadDispatcher owner, FragmentKey fragment) {
    this.owner = owner;
    this.fragment = fragment;
  }

  @Override
  public void run() {
    owner.tracker.e(fragment);
  }
}
