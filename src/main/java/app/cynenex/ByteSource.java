package app.cynenex;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * A source of bytes provided by input streams.
 */
public abstract class ByteSource implements Closeable {
  /**
   * Opens a new {@link InputStream} for reading.
   *
   * @param start the beginning offset to read from
   * @param size the maximum number of bytes to read
   * @throws IOException if the bytes cannot be opened for reading
   * @return an input stream to read the bytes from
   */
   protected abstract InputStream openStream(long start, long size) throws IOException;

  /**
   * Returns the size of this source in bytes.
   *
   * @return size of this source
   */
  public abstract long size();
}
