package bytebuffer;

/** A growable sequence of bytes held in a circular list of {@link Segment}s. */
public final class Buffer {
  Segment head;
  long size;

  public long size() {
    return size;
  }

  /** Copies {@code source} onto the end of this buffer. */
  public Buffer write(byte[] source) {
    int offset = 0;
    while (offset < source.length) {
      Segment tail = writableSegment();
      int count = Math.min(source.length - offset, Segment.SIZE - tail.limit);
      System.arraycopy(source, offset, tail.data, tail.limit, count);
      tail.limit += count;
      offset += count;
    }
    size += source.length;
    return this;
  }

  /** Appends {@code byteString}; a segmented one adds its segments without copying. */
  public Buffer write(ByteString byteString) {
    byteString.write(this);
    return this;
  }

  /** Returns the bytes of this buffer, sharing its segments rather than copying them. */
  public ByteString snapshot() {
    return size == 0 ? ByteString.EMPTY : new SegmentedByteString(this, (int) size);
  }

  private Segment writableSegment() {
    if (head == null) {
      head = new Segment();
      return head.next = head.prev = head;
    }
    Segment tail = head.prev;
    if (tail.limit == Segment.SIZE || !tail.owner || tail.shared) {
      tail = tail.push(new Segment());
    }
    return tail;
  }
}
