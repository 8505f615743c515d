/*
 * Presents bytes that are spread across several buffer segments as one immutable ByteString
 * without copying them, by keeping each segment's array plus a directory of offsets. The
 * constructor walks the buffer's segment list twice: once to count the segments it needs, then
 * again to record each array, its cumulative end offset and its start position. getByte,
 * rangeEquals, toByteArray, write and hashCode translate logical positions through that directory.
 * Most other operations first copy everything into one contiguous ByteString through materialize
 * and delegate to it.
 */
package bytebuffer;

import java.util.Arrays;

final class SegmentedByteString extends ByteString {
  final transient byte[][] segments;
  /**
   * Two halves of length segments.length: the first holds each segment's exclusive end offset
   * within this string, ascending; the second holds the index in that segment's array where its
   * bytes begin.
   */
  final transient int[] segmentEnds;

  SegmentedByteString(Buffer buffer, int byteCount) {
    super(null);
    Util.checkOffsetAndCount(buffer.size, 0, byteCount);

    // Walk through the buffer to count how many segments we'll need.
    int offset = 0;
    int segmentCount = 0;
    // Stops once the running total reaches byteCount, so trailing segments are never referenced;
    // an empty segment is rejected as an assertion failure.
    for (Segment s = buffer.head; offset < byteCount; s = s.next) {
      if (s.limit == s.pos) {
        throw new AssertionError("s.limit == s.pos"); // Empty segment.
      }
      offset += (s.limit - s.pos);
      segmentCount++;
    }

    // Walk through the buffer again to assign segments and build the directory.
    this.segments = new byte[segmentCount][];
    this.segmentEnds = new int[segmentCount * 2];
    offset = 0;
    segmentCount = 0;
    for (Segment s = buffer.head; offset < byteCount; s = s.next) {
      segments[segmentCount] = s.data;
      offset += (s.limit - s.pos);
      // The last segment may hold more bytes than byteCount; clamp to it.
      offset = (int) Math.min(offset, byteCount);
      segmentEnds[segmentCount] = offset;
      segmentEnds[segments.length + segmentCount] = s.pos;
      // Flags each segment whose array this object now references.
      s.shared = true;
      segmentCount++;
    }
  }

  /**
   * Returns the index of the segment that contains the byte at {@code pos}.
   */
  private int segmentIndex(int pos) {
    // Ends are exclusive, so pos lives in the first segment whose end is at least pos + 1. With
    // ends [3, 8, 10], pos 2 searches 3 and finds index 0; pos 3 searches 4, misses, and the
    // insertion point ~i gives 1.
    int i = Arrays.binarySearch(segmentEnds, 0, segments.length, pos + 1);
    return i >= 0 ? i : ~i;
  }

  private ByteString materialize() {
    return new ByteString(toByteArray());
  }

  private Object writeReplace() {
    return materialize();
  }

  @Override public ByteString toAsciiLowercase() {
    return materialize().toAsciiLowercase();
  }

  @Override public ByteString toAsciiUppercase() {
    return materialize().toAsciiUppercase();
  }

  @Override public String base64() {
    return materialize().base64();
  }

  @Override public String hex() {
    return materialize().hex();
  }

  @Override public ByteString substring(int beginIndex, int endIndex) {
    return materialize().substring(beginIndex, endIndex);
  }

  @Override public ByteString reverse() {
    return materialize().reverse();
  }

  @Override public ByteString digest() {
    return materialize().digest();
  }

  @Override public byte getByte(int pos) {
    // The last end is the total size, so any pos outside 0 to size - 1 fails this check.
    Util.checkOffsetAndCount(segmentEnds[segments.length - 1], pos, 1);
    int segment = segmentIndex(pos);
    int segmentOffset = segment == 0 ? 0 : segmentEnds[segment - 1];
    int segmentPos = segmentEnds[segments.length + segment];
    // With ends [3, 8, 10] and segment 1 starting at array index 7, pos 5 reads index 5 - 3 + 7 =
    // 9.
    return segments[segment][pos - segmentOffset + segmentPos];
  }

  @Override public int size() {
    return segmentEnds[segments.length - 1];
  }

  @Override public byte[] toByteArray() {
    byte[] result = new byte[segmentEnds[segments.length - 1]];
    int segmentOffset = 0;
    for (int s = 0, segmentsLength = segments.length; s < segmentsLength; s++) {
      int segmentPos = segmentEnds[segmentsLength + s];
      int nextSegmentOffset = segmentEnds[s];
      // Each segment contributes its end minus the previous end, copied from its stored start
      // position.
      System.arraycopy(
          segments[s], segmentPos, result, segmentOffset, nextSegmentOffset - segmentOffset);
      segmentOffset = nextSegmentOffset;
    }
    return result;
  }

  @Override public String utf8() {
    return materialize().utf8();
  }

  @Override public boolean rangeEquals(int offset, byte[] bytes, int bytesOffset, int byteCount) {
    // Out-of-range arguments give false instead of an exception.
    if (offset < 0
        || offset > size() - byteCount
        || bytesOffset < 0
        || bytesOffset > bytes.length - byteCount) {
      return false;
    }
    for (int segment = segmentIndex(offset); byteCount > 0; segment++) {
      int segmentOffset = (segment == 0) ? 0 : segmentEnds[segment - 1];
      // The second argument reduces to segmentEnds[segment] - offset, the bytes left in this
      // segment; after the first pass offset sits at a segment start, so whole segments are
      // compared until byteCount runs out.
      int segmentSize = Math.min(byteCount,
          segmentOffset + (segmentEnds[segment] - segmentOffset) - offset);
      int segmentPos = segmentEnds[segments.length + segment];
      if (!Util.arrayRangeEquals(segments[segment], segmentPos + (offset - segmentOffset),
          bytes, bytesOffset, segmentSize)) {
        return false;
      }
      offset += segmentSize;
      bytesOffset += segmentSize;
      byteCount -= segmentSize;
    }
    return true;
  }

  @Override public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
    if (offset < 0 || offset > size() - byteCount) return false;
    for (int segment = segmentIndex(offset); byteCount > 0; segment++) {
      int segmentOffset = (segment == 0) ? 0 : segmentEnds[segment - 1];
      int segmentSize = Math.min(byteCount,
          segmentOffset + (segmentEnds[segment] - segmentOffset) - offset);
      int segmentPos = segmentEnds[segments.length + segment];
      // Uses the other string's array overload, so the other side may be any ByteString.
      if (!other.rangeEquals(otherOffset, segments[segment],
          segmentPos + (offset - segmentOffset), segmentSize)) {
        return false;
      }
      offset += segmentSize;
      otherOffset += segmentSize;
      byteCount -= segmentSize;
    }
    return true;
  }

  @Override void write(Buffer buffer) {
    int segmentOffset = 0;
    for (int s = 0, segmentsLength = segments.length; s < segmentsLength; s++) {
      int segmentPos = segmentEnds[segmentsLength + s];
      int nextSegmentOffset = segmentEnds[s];
      // New segments wrap the same arrays rather than copying them; the limit is the start
      // position plus that segment's length.
      Segment segment = new Segment(
          segments[s], segmentPos, segmentPos + nextSegmentOffset - segmentOffset, true, false);
      // An empty buffer gets a one-element circular list; otherwise the segment goes after the
      // current tail, head.prev.
      if (buffer.head == null) {
        segment.prev = segment.next = segment;
        buffer.head = segment;
      } else {
        buffer.head.prev.push(segment);
      }
      segmentOffset = nextSegmentOffset;
    }
    // After the loop segmentOffset equals this string's size.
    buffer.size += segmentOffset;
  }

  @Override public boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (o instanceof ByteString) {
      ByteString that = (ByteString) o;
      return that.size() == size() && rangeEquals(0, that, 0, size());
    }
    return false;
  }

  @Override public int hashCode() {
    // A stored hash of 0 counts as not yet computed.
    int result = hash;
    if (result != 0) return result;

    result = 1;
    int segmentOffset = 0;
    for (int s = 0, segmentsLength = segments.length; s < segmentsLength; s++) {
      byte[] segment = segments[s];
      int segmentPos = segmentEnds[segmentsLength + s];
      int nextSegmentOffset = segmentEnds[s];
      for (int i = segmentPos, limit = i + (nextSegmentOffset - segmentOffset);
           i < limit; i++) {
        // Starts at 1 and folds in each logical byte in order as 31 * result + byte.
        result = 31 * result + segment[i];
      }
      segmentOffset += (nextSegmentOffset - segmentOffset);
    }
    hash = result;
    return result;
  }

  @Override public String toString() {
    return materialize().toString();
  }
}
