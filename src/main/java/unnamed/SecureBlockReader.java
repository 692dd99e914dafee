package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class SecureBlockReader {

  public  InputStream input;
  public  boolean  endOfStream;
  //--
  private int      blockSize;
  private String   key;
  private byte[]   keyBytes;
  private byte[]   rawBlock;
  private byte[]   decodedBlock;
  private int      blockLength;
  private int      decodedPos;

  public SecureBlockReader(InputStream in, int blockSize)
                                       throws IOException, ProgramException {
    this.blockSize   = blockSize;
    this.rawBlock    = new byte[this.blockSize + 38];
    this.decodedBlock= new byte[this.blockSize + 38];
    this.decodedPos  = 0;
    this.blockLength = 0;
    if (in == null) throw new ProgramException(17000, (short) 109);
    this.input       = in;
    this.endOfStream = false;
    this.key         = null;
  }

  public SecureBlockReader(InputStream in, int blockSize, String k)
                                       throws IOException, ProgramException {
    this.blockSize   = blockSize;
    this.rawBlock    = new byte[this.blockSize + 38];
    this.decodedBlock= new byte[this.blockSize + 38];
    this.decodedPos  = 0;
    this.blockLength = 0;
    if (in == null) throw new ProgramException(17001, (short) 109);
    this.input       = in;
    this.endOfStream = false;
    this.key         = k;
    this.keyBytes    = new byte[16];
    for (int i = 0; i < 16; i++) this.keyBytes[i] = (byte) this.key.charAt(i);
  }

  //--
  // Public API
  //--

  public final void close() throws IOException {
    this.rawBlock    = null;
    this.decodedBlock= null;
  }

  public final int read(byte[] b) throws IOException, ProgramException {
    return readBytes(b, 0, b.length);
  }

  public final short readShort() throws IOException, ProgramException {
    byte[] b = new byte[2];
    readBytes(b, 0, 2);
    return (short) ((short) (b[0] & 0xff) | (short) ((short) (b[1] & 0xff) << 8));
  }

  public final int readInt() throws IOException, ProgramException {
    byte[] b = new byte[4];
    readBytes(b, 0, 4);
    return b[0] & 0xff    | (b[1] & 0xff) << 8 |
          (b[2] & 0xff)<<16| (b[3] & 0xff) << 24;
  }

  public final long readLong() throws IOException, ProgramException {
    byte[] b = new byte[8];
    readBytes(b, 0, 8);
    return b[0] & 0xffL | (b[1] & 0xffL) << 8 |
          (b[2] & 0xffL)<<16 | (b[3] & 0xffL) << 24 |
          (b[4] & 0xffL)<<32 | (b[5] & 0xffL) << 40 |
          (b[6] & 0xffL)<<48 | (b[7] & 0xffL) << 56;
  }

  public final String readString() throws IOException, ProgramException {
    return readIntPrefixedString("UTF-8");
  }

  private String readIntPrefixedString(String encoding)
                             throws IOException, ProgramException {
    int count = readInt();
    if (count == 0) return "";
    if (count == -1) return null;
    if (count < 0) throw new ProgramException(17002, (short) 111);
    byte[] data = new byte[count];
    readBytes(data, 0, count);
    return (encoding != null && encoding.length() != 0)
            ? new String(data, encoding)
            : new String(data);
  }

  public final String readShortString() throws IOException, ProgramException {
    return readShortPrefixedString("UTF-8");
  }

  private String readShortPrefixedString(String encoding)
                         throws IOException, ProgramException {
    short count = readShort();
    if (count == 0) return "";
    if (count == -1) return null;
    if (count < 0) throw new ProgramException(17003, (short) 111);
    byte[] data = new byte[count];
    readBytes(data, 0, count);
    return (encoding != null && encoding.length() != 0)
          ? new String(data, encoding)
          : new String(data);
  }

  //--
  // Private API
  //--

  private int readBytes(byte[] out, int off, int len)
                         throws IOException, ProgramException {
    if (out == null) throw new NullPointerException();
    if (off < 0 || len < 0 || off + len > out.length)
      throw new IndexOutOfBoundsException();
    if (len == 0) return 0;

    int actualRead = 0; // number of actual bytes read
    byte[] blockLenBytes = new byte[4];

    int toRead;
    for (int i = off; i < off + len; i += toRead) {
      // do we have something to copy?
      toRead = Math.min(len - (i - off), blockLength - decodedPos);
      if (toRead == 0) {
        // read the next block
        int read = input.read(blockLenBytes);
        if (read == -1) { endOfStream = true; }
        else {
          // incomplete block header -- bail
          if (read != 4)
            throw new ProgramException(17004, (short) 112);

          // read the block length
          blockLength = (((short)blockLenBytes[1] << 8) & 0xff00) |
                        (short)blockLenBytes[0] & 0xff;

          // oops--invalid block length -- bail out!
          if (blockLength <= 0 || blockLength > blockSize + 38)
            throw new ProgramException(17005, (short) 113);

          // read the entire block
          actualRead = blockLength;
          int bytesRead = 0;
          for (int j = 0; j < blockLength && actualRead > 0; ) {
            actualRead = input.read(rawBlock, j, blockLength - j);
            if (actualRead == -1) { endOfStream = true; }
            j += actualRead;
            bytesRead += actualRead;
          }

          // return if we reached the end of the stream
          if (endOfStream) return len;

          // should not read lesser bytes than what we expected
          if (blockLength != bytesRead)
            throw new ProgramException(17006, (short) 112);

          // decrypt and decompress the block
          if (key != null) decrypt(rawBlock, blockLength);

          int decompressed = decompress(rawBlock, blockLength,
                               decodedBlock, decodedBlock.length);
          blockLength = (((short)blockLenBytes[3] << 8) & 0xff00) |
                        (short)blockLenBytes[2] & 0xff;

          // check for decompressed data corruption
          if (blockLength <= 0 || blockLength > blockSize ||
                decompressed != blockLength)
            throw new ProgramException(17007, (short) 114);

          decodedPos = 0;
          toRead = Math.min(len - (i - off), blockLength);
        }
      }
      if (endOfStream) return (i == off) ? -1 : i - off;
      System.arraycopy(decodedBlock, decodedPos, out, i, toRead);
      decodedPos += toRead;
    }

    // return the length we've read
    return len;
  }

  // LZ-style block decompression: each tag bit selects a literal byte
  // or a back-reference into the already decoded output.
  private static int decompress(byte[] b, int bLen, byte[] a, int aLen) {
    long tag = 1;
    int srcIndex = 1;
    int destIndex = 0;
    int savEnd = 16 * 2;  //16 items, 2 bytes each

    savEnd = bLen - savEnd;

    // not compressed
    if (b[0] == 1) {
      System.arraycopy(b, 1, a, 0, Math.min(bLen-1, aLen));
      return bLen-1;
    }

    while(srcIndex < bLen) {
      if (tag == 1) {
        if (srcIndex + 2 > bLen) return -1;
        // bit 16 marks the end of the group of 16 tag bits
        tag = 0x10000 | (((long)b[srcIndex++]) & 0xff) |
               (((long)b[srcIndex++]) << 8 & 0xff00);
      }

      int loop = srcIndex <= savEnd ? 16 : 1;

      while (loop-- > 0) {

        if ((tag & 1) != 0) {

          if (srcIndex + 2 > bLen) return -1;
          int index  = b[srcIndex++] & 0xff;
          int offset = destIndex - ((index & 0xf0) << 4) - (b[srcIndex++] & 0xff);
          int count  = index & 0xf;

          // the back-reference must lie inside the decoded output
          if (offset < 0 || destIndex + count + 3 > aLen) return -1;

          // a back-reference always copies at least three bytes
          a[destIndex++] = a[offset++];
          a[destIndex++] = a[offset++];
          a[destIndex++] = a[offset++];

          // copy the remaining bytes of the back-reference
          while (count-- > 0) {
            a[destIndex++] = a[offset++];
          }
        }
        else {
          if (srcIndex >= bLen || destIndex >= aLen) return -1;
          a[destIndex++] = b[srcIndex++];
        }
        tag >>>= 1;
      }
    }

    // return count of bytes actually decompressed
    return destIndex;
  }

  // decrypts the block in place in 16 byte chunks using the key bytes
  private void decrypt(byte[] actual, int actualSize) {

    int pos = 0;
    int subLength = 0;

    // permute controls the order that bytes are sorted.
    byte[] permute = new byte[16];
    // mask is rotated and xor'd into the bytes of actual.
    byte[] mask = new byte[16];

    System.arraycopy(keyBytes, 0, mask, 0, 16);
    System.arraycopy(keyBytes, 0, permute, 0, 16);

    // keep only the low nibble of each key byte
    for (int idx = 0 ; idx < 16; idx++)
      permute[idx] = (byte) (permute[idx] & 0xf);

    do {

      int thisSubLength = (actualSize - pos < 16) ? (actualSize - pos) : 16;
      if (thisSubLength <= 0) return;

      // when number of actual bytes is less than 16
      // permute controls the order that bytes are sorted.
      if (thisSubLength < 16) {
        for (int idx = 0 ; idx < thisSubLength; idx++)
          permute[idx] = (byte) (permute[idx] % thisSubLength);
      }

      // actual = actual xor mask.
      for (int i = pos, j = 0; i < pos + thisSubLength; i++, j++) {
        int doMask = ((mask[j] & 1) != 0) ? 0x0 : 0x80;
        mask[j] = ((byte) ((mask[j] >>> 1) & 0x7f | (byte) doMask));
        actual[i] ^= mask[j];
      }

      // re-order actual according to permute.
      for (int i = pos + thisSubLength - 1, j = thisSubLength -1;
               i >= pos; i--, j--) {
        byte temp = actual[i];
        actual[i] = actual[pos + permute[j]];
        actual[pos + permute[j]] = temp;
      }

      subLength = thisSubLength;
      pos += subLength;

    } while (subLength > 0);
  }
}
