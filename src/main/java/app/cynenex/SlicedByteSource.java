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
    // The start argument is ignored, so reads always begin at the slice start and are capped at
    // the source size.
    return source.openStream(clamp(this.start), clamp(this.start + size) - clamp(this.start));
  }

  @Override
  public long size() {
    return end - start;
  }

  @Override
  public void close() throws IOException {
  }
}
