package heap.android.tracking;

import com.heapanalytics.android.internal.EventProtos;

import java.util.Random;

/**
 * Holds a batch of messages read from the event store, together with the limit used to read it.
 * When built with the no-argument constructor, it holds a random generator for IDs instead.
 */
public final class EventBatchHolder {
  // Either the message batch or, for the no-argument constructor, the ID generator.
  private Object batch;
  private long limit;

  public EventBatchHolder() {
    batch = new Random();
    // 9007199254740991 is 2^53 - 1, the same upper bound that nextId() masks IDs down to.
    limit = 9007199254740991L;
  }

  /**
   * With this constructor nextId() fails, and getBatch() only works here.
   */
  public EventBatchHolder(EventProtos.MessageBatch batch, long rowLimit) {
    this.batch = batch;
    limit = rowLimit;
  }

  /** @return a new random 53-bit ID. */
  public long nextId() {
    // The mask keeps the low 53 bits, so IDs stay in 0..2^53-1; this throws ClassCastException
    // when the holder was built with a batch.
    return ((Random) batch).nextLong() & 0x1fffffffffffffL;
  }

  /** @return the underlying batch of messages. */
  public EventProtos.MessageBatch getBatch() { return (EventProtos.MessageBatch) batch; }

  /** @return the limit associated with this batch. */
  public long getLimit() { return limit; }
}
