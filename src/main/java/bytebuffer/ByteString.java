/*
 * Immutable byte sequence over a flat array, with UTF-8, Base64 and lowercase hex views, a SHA-256
 * digest, ASCII case mapping, slicing, reversal, and equality and hashing by content. Transforms
 * build new instances on fresh arrays or return this when nothing would change, and write copies
 * the bytes into a Buffer.
 */
package bytebuffer;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

/**
 * An immutable sequence of bytes. A snapshot of a {@link Buffer} is a {@link SegmentedByteString}
 * that shares the buffer's segments instead of this flat array.
 */
public class ByteString implements Serializable {
  private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
  public static final ByteString EMPTY = new ByteString(new byte[0]);

  /**
   * Adopted as-is by the constructor, so whoever passes an array must not change it afterwards;
   * toByteArray hands out a copy instead.
   */
  final byte[] data;
  transient int hash; // Lazily computed; 0 if unknown.

  ByteString(byte[] data) {
    this.data = data; // Trusted internal constructor doesn't clone data.
  }

  public String utf8() {
    return new String(data, StandardCharsets.UTF_8);
  }

  public String base64() {
    return Base64.getEncoder().encodeToString(data);
  }

  public String hex() {
    // Two characters per byte, high nibble first: byte 0xAF (-81) gives (-81 >> 4) & 0xf = 10 and
    // -81 & 0xf = 15, so "af"; the mask drops the sign bits the shift carries in.
    char[] result = new char[data.length * 2];
    int c = 0;
    for (byte b : data) {
      result[c++] = HEX_DIGITS[(b >> 4) & 0xf];
      result[c++] = HEX_DIGITS[b & 0xf];
    }
    return new String(result);
  }

  /** The SHA-256 hash of these bytes. */
  public ByteString digest() {
    try {
      return new ByteString(MessageDigest.getInstance("SHA-256").digest(data));
    } catch (NoSuchAlgorithmException e) {
      // SHA-256 is an algorithm every Java platform must provide, so this exception is not
      // expected.
      throw new AssertionError(e);
    }
  }

  public ByteString toAsciiLowercase() {
    return mapAscii('A', 'Z', 'a' - 'A');
  }

  public ByteString toAsciiUppercase() {
    return mapAscii('a', 'z', 'A' - 'a');
  }

  private ByteString mapAscii(char from, char to, int shift) {
    byte[] result = data.clone();
    for (int i = 0; i < result.length; i++) {
      // Bytes are signed, so values of 0x80 and above are negative and never fall in the letter
      // range; only ASCII letters change.
      if (result[i] >= from && result[i] <= to) result[i] = (byte) (result[i] + shift);
    }
    return Arrays.equals(result, data) ? this : new ByteString(result);
  }

  public ByteString substring(int beginIndex, int endIndex) {
    if (beginIndex < 0 || endIndex > data.length || endIndex < beginIndex) {
      throw new IllegalArgumentException("substring(" + beginIndex + ", " + endIndex + ")");
    }
    // An empty range (beginIndex == endIndex) passes the checks and yields a new zero-length
    // instance.
    if (beginIndex == 0 && endIndex == data.length) return this;
    return new ByteString(Arrays.copyOfRange(data, beginIndex, endIndex));
  }

  public ByteString reverse() {
    byte[] result = new byte[data.length];
    for (int i = 0; i < data.length; i++) result[i] = data[data.length - 1 - i];
    return new ByteString(result);
  }

  public byte getByte(int pos) {
    return data[pos];
  }

  public int size() {
    return data.length;
  }

  public byte[] toByteArray() {
    return data.clone();
  }

  /** Appends these bytes to {@code buffer}. */
  void write(Buffer buffer) {
    buffer.write(data);
  }

  public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
    // Swaps the roles so the bounds check and comparison run in other's array form against
    // this.data.
    return other.rangeEquals(otherOffset, this.data, offset, byteCount);
  }

  public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    return offset >= 0 && offset <= data.length - byteCount
        && otherOffset >= 0 && otherOffset <= other.length - byteCount
        && Util.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
  }

  @Override public boolean equals(Object o) {
    if (o == this) return true;
    return o instanceof ByteString
        && ((ByteString) o).size() == data.length
        && ((ByteString) o).rangeEquals(0, data, 0, data.length);
  }

  @Override public int hashCode() {
    int result = hash;
    // Zero marks "not computed"; an array whose hash really is 0 is rehashed on every call.
    return result != 0 ? result : (hash = Arrays.hashCode(data));
  }

  @Override public String toString() {
    return "[hex=" + hex() + "]";
  }
}
