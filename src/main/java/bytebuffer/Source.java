package bytebuffer;

import java.io.Closeable;
import java.io.IOException;

/**
 * A source that supplies bytes by appending them to a {@link Buffer}.
 *
 * @see Sink
 */
public interface Source  extends Closeable {
  /**
   * Removes up to {@code byteCount} bytes from this source and appends them to
   * {@code sink}. Returns the number of bytes read.
   */
  long read(Buffer sink, long byteCount);

  Timeout timeout();

  /**
   * Closes this source and releases the resources held by it.
   */
  @Override void close() throws IOException;
}
