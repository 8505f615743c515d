package bytebuffer;

/**
 * A piece of a {@link Buffer}: bytes data[pos..limit) in a circular, doubly linked list. A shared
 * segment's data is also held by a byte string or another buffer, so it must not be written to.
 */
final class Segment {
  static final int SIZE = 8192;

  final byte[] data;
  int pos;
  int limit;
  boolean shared;
  /** True if this segment owns its array and may append to it. */
  boolean owner;
  Segment next;
  Segment prev;

  Segment() {
    this(new byte[SIZE], 0, 0, false, true);
  }

  Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
    this.data = data;
    this.pos = pos;
    this.limit = limit;
    this.shared = shared;
    this.owner = owner;
  }

  /** Inserts {@code segment} after this segment in the list and returns it. */
  Segment push(Segment segment) {
    segment.prev = this;
    segment.next = next;
    next.prev = segment;
    next = segment;
    return segment;
  }
}
