/*
 * Runnable that MainThreadDispatcher.dispatchResume posts to the main thread; its run method
 * passes the fragment to the dispatcher's tracker method h.
 */
package heap.android.tracking;

/*package*/ final class HiddenTask implements Runnable {
  final MainThreadDispatcher owner;
  final FragmentKey fragment;

  /*package*/ HiddenTask(MainThreadDispatcher owner, FragmentKey fragment) {
    this.owner = owner;
    this.fragment = fragment;
  }

  @Override
  public void run() {
    owner.tracker.h(fragment);
  }
}
