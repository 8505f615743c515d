package bytebuffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BufferTest {

  @Test
  public void snapshotSharesSegmentsAndReadsAcrossThem() {
    byte[] bytes = new byte[Segment.SIZE + 100];
    for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
    Buffer buffer = new Buffer().write(bytes);

    ByteString snapshot = buffer.snapshot();

    assertTrue(snapshot instanceof SegmentedByteString);
    assertTrue(buffer.head.shared && buffer.head.next.shared);
    assertEquals(bytes.length, snapshot.size());
    assertEquals(bytes[Segment.SIZE], snapshot.getByte(Segment.SIZE));
    assertArrayEquals(bytes, snapshot.toByteArray());
    ByteString flat = new ByteString(bytes.clone());
    assertTrue(snapshot.equals(flat) && flat.equals(snapshot));
    assertEquals(flat.hashCode(), snapshot.hashCode());

    Buffer copy = new Buffer().write(snapshot);
    assertEquals(bytes.length, copy.size());
    assertTrue(copy.head.data == buffer.head.data);
    assertEquals(flat.digest(), copy.snapshot().digest());
  }
}
