package bytebuffer;

import java.io.Closeable;
import java.io.Flushable;

public interface Sink extends Closeable, Flushable {
  /** Removes {@code byteCount} bytes from {@code source} and appends them to this sink. */
  void write(Buffer source, long byteCount)
      ;

  @Override void flush()
      ;

  Timeout timeout();

  /**
   * Declared without IOException.
   * Closes this sink and releases the resources held by it.
   */
  @Override void close();
}
