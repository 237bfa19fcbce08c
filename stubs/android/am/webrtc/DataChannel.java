// Stand-in for WebRTC's Android library (its native engine cannot load on the JVM): plain Java,
// only the members this app calls.
package am.webrtc;

import java.nio.ByteBuffer;

/**
 * A data channel of the stand-in engine: it opens when its connection connects and closes with it.
 * Media is not relayed, so what is sent is counted and goes no further.
 */
public class DataChannel {
  public static class Init {
    public boolean ordered = true;
    public int maxRetransmitTimeMs = -1;
    public int maxRetransmits = -1;
    public String protocol = "";
    public boolean negotiated;
    public int id = -1;
  }

  public static class Buffer {
    public final ByteBuffer data;
    public final boolean binary;

    public Buffer(ByteBuffer data, boolean binary) {
      this.data = data;
      this.binary = binary;
    }
  }

  public interface Observer {
    void onBufferedAmountChange(long previousAmount);

    void onStateChange();

    void onMessage(Buffer buffer);
  }

  public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

  private final String label;
  private final int id;
  private volatile State state = State.CONNECTING;
  private volatile Observer observer;
  private long bytesSent;
  private long messagesSent;

  DataChannel(String label, int id) {
    this.label = label;
    this.id = id;
  }

  public void registerObserver(Observer observer) {
    this.observer = observer;
  }

  public void unregisterObserver() {
    observer = null;
  }

  public String label() {
    return label;
  }

  public int id() {
    return id;
  }

  public State state() {
    return state;
  }

  /**
   * Always 0 in this stub; WebRTC reports the bytes queued but not yet sent.
   */
  public long bufferedAmount() {
    return 0;
  }

  /**
   * After dispose this returns false, whereas WebRTC throws IllegalStateException for a disposed
   * channel.
   */
  public synchronized boolean send(Buffer buffer) {
    if (state != State.OPEN) return false;
    bytesSent += buffer.data.remaining();
    messagesSent++;
    return true;
  }

  synchronized long bytesSent() {
    return bytesSent;
  }

  synchronized long messagesSent() {
    return messagesSent;
  }

  public void close() {
    if (state == State.CLOSED) return;
    setState(State.CLOSING);
    setState(State.CLOSED);
  }

  public void dispose() {
    state = State.CLOSED;
    observer = null;
  }

  void setState(State newState) {
    if (state == newState) return;
    state = newState;
    Observer o = observer;
    if (o != null) o.onStateChange();
  }

  /** A message from the far side reaches the observer. */
  void receive(Buffer buffer) {
    Observer o = observer;
    if (o != null && state == State.OPEN) o.onMessage(buffer);
  }
}
