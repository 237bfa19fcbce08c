package app.cynenex;

import java.io.IOException;
import java.io.InputStream;

/**
 * A view of a range of bytes of another {@link ByteSource}.
 */
public final class SlicedByteSource extends ByteSource {

  private final ByteSource source;
  private final long start;
  private final long end;

  /**
   * Creates a new slice of the given {@code source}. The slice starts at offset {@code start} and
   * holds up to {@code end} bytes from there. Both bounds are clamped to the size of the given
   * {@code source}.
   */
  public SlicedByteSource(ByteSource source, long start, long end) {
    this.source = source;
    this.start = clamp(start);
    this.end = clamp(this.start + end);
  }

  private long clamp(long value) {
    if (value < 0) return 0;
    if (value > source.size()) return source.size();
    return value;
  }

  @Override
  protected InputStream openStream(long start, long size) throws IOException {
    // The range is relative to the slice start and is capped at the slice end.
    long from = Math.min(this.start + start, end);
    return source.openStream(from, Math.min(size, end - from));
  }

  @Override
  public long size() {
    return end - start;
  }

  @Override
  public void close() throws IOException {
  }
}
