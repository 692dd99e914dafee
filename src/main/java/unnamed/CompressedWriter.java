/*
 * Groups written data into fixed-size blocks, compresses each full block with an LZ-style coder
 * and writes it to the output stream behind a 4-byte header. write, writeString, writeInt and
 * writeLong all feed writeBuffered, which copies bytes into inBuffer and emits a block whenever
 * blockSize bytes have gathered. close emits the last, partial block. When a key is given,
 * scramble also transforms each compressed block before it is written. hashTable is static, so
 * every instance shares it, and compress clears it at the start of each call.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class CompressedWriter
{
  public OutputStream out;
  private int blockSize;
  private int blockCount; 
  private String key;
  private byte[] keyBytes;
  private byte[] inBuffer; 
  private byte[] outBuffer; 
  /**
   * Maps a 12-bit hash of three input bytes to the last position in the current block where that
   * hash was seen; the 0x1000 entries cover every 12-bit value.
   */
  private static int[] hashTable = new int[0x1000];          
  


  public CompressedWriter(OutputStream out, int blockSize)
                 throws IOException, ProgramException
  {
    this.blockSize = blockSize;
    this.inBuffer = new byte[this.blockSize];
    // The 38 bytes beyond blockSize match the free margin compress checks against, and leave room
    // for the extra header byte when a block falls back to being stored raw.
    this.outBuffer = new byte[this.blockSize + 38];
    this.blockCount = 0;
    
    if (out == null) throw new ProgramException(18000, (short)109);
    
    this.out = out;
    this.key = null;
  }//constructor
  
  
  public CompressedWriter(OutputStream out, int blockSize, String key)
  {
    this.blockSize = blockSize;
    this.inBuffer = new byte[this.blockSize];
    this.outBuffer = new byte[this.blockSize + 38];
    this.blockCount = 0;
    
    this.out = out;
    this.key = key;
    
    keyBytes = new byte[16];
    // Only the low 8 bits of each of the first 16 characters are kept, so key must have at least
    // 16 characters.
    for (int i = 0; i < 16; i++) keyBytes[i] = (byte)this.key.charAt(i);
  }
  

  public final void write(byte[] sourceBuffer)
              throws IOException, ProgramException
  {
    writeBuffered(sourceBuffer, 0, sourceBuffer.length);
  }
  
  
  public final void writeString(String string)
              throws IOException, ProgramException
  {
    writeStringWithCharset(string, "UTF-8");
  }
  
  
  private void writeStringWithCharset(String string, String charset)
                throws IOException, ProgramException
  {
    if (string == null)
    {
      // A null string is written as length -1 with no bytes, which keeps it distinct from an empty
      // string, which writes length 0.
      writeInt(-1);
      return;
    }
    
    byte[] sourceBuffer;
    
    if (charset == null || charset.length() == 0) sourceBuffer = string.getBytes();
    else sourceBuffer = string.getBytes(charset);
    
    // The prefix counts encoded bytes, not characters: a one-character string that needs two bytes
    // in UTF-8 gets prefix 2.
    writeInt(sourceBuffer.length);
    writeBuffered(sourceBuffer, 0, sourceBuffer.length);
  }//writeStringWithCharset()
  
  
  public final void writeInt(int value)
           throws IOException, ProgramException
  {
    byte[] sourceBuffer = new byte[4];
    // Low byte first: 0x12345678 is written as 78 56 34 12. writeLong follows the same order over
    // 8 bytes.
    sourceBuffer[0] = (byte)(value & 0xFF);
    value = value >>> 8;
    sourceBuffer[1] = (byte)(value & 0xFF);
    value = value >>> 8;
    sourceBuffer[2] = (byte)(value & 0xFF);
    value = value >>> 8;
    sourceBuffer[3] = (byte)(value & 0xFF);
    
    writeBuffered(sourceBuffer, 0, 4);
  }//writeInt() 
  
  
  public final void writeLong(long value)
           throws IOException, ProgramException
  {
    byte[] sourceBuffer = new byte[8];
    sourceBuffer[0] = (byte)(value & 0xFF);
    value = value >>> 8;
    sourceBuffer[1] = (byte)(value & 0xFF);
    value = value >>> 8;
    sourceBuffer[2] = (byte)(value & 0xFF);
    value = value >>> 8;
    sourceBuffer[3] = (byte)(value & 0xFF);
    value = value >>> 8;
    sourceBuffer[4] = (byte)(value & 0xFF);
    value = value >>> 8;
    sourceBuffer[5] = (byte)(value & 0xFF);
    value = value >>> 8;
    sourceBuffer[6] = (byte)(value & 0xFF);
    value = value >>> 8;
    sourceBuffer[7] = (byte)(value & 0xFF);
    
    writeBuffered(sourceBuffer, 0, 8);
  }//writeLong() 

  
  private void writeBuffered(byte[] sourceBuffer, int off, int len)
                throws IOException, ProgramException 
  {
    if (sourceBuffer == null)
      throw new NullPointerException();
    
    if (len < 0 || off < 0 || (off + len > sourceBuffer.length))
      throw new IndexOutOfBoundsException();
    
    if (this.out == null)
      throw new ProgramException(18001, (short)109);
    
    int currentOffset = off;
    int bytesLeft = len;
    int bytesWritten;        
    int compressedLength;
    byte[] outSize = new byte[4];
    
    // bytesLeft stays equal to len; currentOffset - off counts the bytes consumed so far.
    while (currentOffset - off < bytesLeft)
    {
      bytesWritten = bytesLeft - (currentOffset - off);
      // Copies only what fits in inBuffer. For example, with blockSize 4096, blockCount 4000 and
      // 200 bytes to write, 96 bytes complete and emit a block, and the next pass starts a new
      // block with 104.
      if (blockCount + bytesWritten > this.blockSize) 
        bytesWritten = this.blockSize - blockCount;
      
      System.arraycopy(sourceBuffer, currentOffset, inBuffer, blockCount, bytesWritten); 
      currentOffset = currentOffset + bytesWritten;
      blockCount = blockCount + bytesWritten;
      
      if (blockCount == this.blockSize)
      {
        compressedLength = compress(inBuffer, 
                                    blockCount,                                     
                                    outBuffer,
                                    this.blockSize + 38);
        
        if (this.key != null) 
          scramble(outBuffer, compressedLength);
        
        // Header: the low 16 bits of the compressed length, then the low 16 bits of the
        // uncompressed length, each low byte first.
        outSize[0] = (byte)(compressedLength & 0xff);
        outSize[1] = (byte)((compressedLength >>> 8) & 0xff);
        outSize[2] = (byte)(blockCount & 0xff);
        outSize[3] = (byte)((blockCount >>> 8) & 0xff);
        
        this.out.write(outSize);
        this.out.write(outBuffer, 0, compressedLength);
        
        blockCount = 0;
      }//if
    }//while
  }//writeBuffered()
  
  
  private void flushBuffer()
                         throws IOException, ProgramException
  {
    // With no pending bytes nothing is written, not even a header.
    if (blockCount > 0) 
    {
      if (this.out == null) throw new ProgramException(18002, (short)109);
      
      // The limit is blockCount + 38 rather than blockSize + 38, so the short final block gets the
      // same free margin as a full one.
      int compressedLength = compress(inBuffer, 
                                      blockCount,                                      
                                      this.outBuffer,
                                      blockCount + 38);
      
      if (this.key != null) 
        scramble(outBuffer, compressedLength);
      
      byte[] outSize = new byte[4];
      outSize[0] = (byte)(compressedLength & 0xff);
      outSize[1] = (byte)((compressedLength >>> 8) & 0xff);
      outSize[2] = (byte)(blockCount & 0xff);
      outSize[3] = (byte)((blockCount >>> 8) & 0xff);
      
      this.out.write(outSize);
      this.out.write(outBuffer, 0, compressedLength);
      
      blockCount = 0;
    }
  }//flushBuffer()
  
  
  /**
   * close is the only path that emits a partial final block, so it must follow the last write; it
   * releases both buffers and leaves out open.
   */
  public final void close()
           throws IOException, ProgramException 
  {
    flushBuffer();
    
    inBuffer = null;
    outBuffer = null;
  }//close()
  
  
  /*
   * Output layout: one header byte (0 = compressed, 1 = stored), then groups
   * of a 16-bit flag word followed by up to 16 literals or back references.
   */
  private static int compress(byte[] sourceBuffer, int sourceSize, 
                              byte[] destinationBuffer, int destinationSize)
  {
    // cdin is the read position in the source, outPos the write position, and pdout the position
    // reserved for the current 16-bit flag word.
    int cdin = 0;
    int outPos = 0;
    // A match compares up to 18 bytes starting at cdin, so past sourceSize - 18 only literals are
    // emitted. Past sourceSize - 288, steps drops to 1, so the end and space checks run after
    // every item.
    int effSourceSize = (sourceSize - 0x12);
    int effDestinationSize = (sourceSize - 0x120);
    int pdout;
    
    // The top 16 bits are marker slots: each item clears bit 16 if it is a literal and then shifts
    // right once. After 16 items, the first item's bit sits in bit 0 and the upper half is zero.
    long flags = 0xffff0000L;
    
    destinationBuffer[outPos] = 0x00;
    outPos++;
    
    pdout = 1;
    outPos += 2;
    
    boolean truncated = false;
    
    int i;
    // Positions in the table refer only to this block, so it is cleared for every call.
    for (i = 0; i < 0x1000; )
      hashTable[i++] = 0;
    
    
    
    do
    {
      int mpos = 0;
      int steps = 16;
      int hash = 0;
      int distance = 0;
      
      // Once output passes destinationSize - 38, the block is stored raw instead. The margin
      // exceeds the 34 bytes that one 16-item step and a new flag word can add.
      if (outPos > destinationSize - 38)
      {
        truncated = true;
        break;
      }
      
      boolean forceLiteral = false;
      if (cdin > effDestinationSize)
      {
        steps = 1;
        if (cdin > effSourceSize)
        {
          // All input has been consumed. For example, with sourceSize 2 both bytes go out as
          // forced literals, and the loop ends here with cdin at 2.
          if (cdin == sourceSize) 
            break;
          
          forceLiteral = true;
        }
      }
      
      do
      {
        if (! forceLiteral)
        {
          hash = ((40543 * ((((((sourceBuffer[cdin] << 4) & 0xff) ^ sourceBuffer[cdin + 1]) << 4) & 0xff) ^ sourceBuffer[cdin + 2])) >>> 4) & 0xfff;
          mpos = hashTable[hash];
          // hashTable[hash] now holds the start of this item; the match length and the literal
          // restore below both read it.
          hashTable[hash] = cdin;
          distance = cdin - mpos;
        }
        
        // A match needs a distance of 1 to 0xfff and three equal bytes. A zero entry from the
        // cleared table only names position 0 as a candidate, which the byte comparison confirms
        // or rejects. Each comparison advances both cdin and mpos.
        if (! forceLiteral && distance <= 0xfff && mpos >= 0 && distance != 0 &&
            sourceBuffer[mpos++] == sourceBuffer[cdin++] && 
            sourceBuffer[mpos++] == sourceBuffer[cdin++] && 
            sourceBuffer[mpos++] == sourceBuffer[cdin++])
        {
          // Up to 15 more bytes extend the match, for a maximum length of 18.
          if (sourceBuffer[mpos++] == sourceBuffer[cdin++] && 
              sourceBuffer[mpos++] == sourceBuffer[cdin++] && 
              sourceBuffer[mpos++] == sourceBuffer[cdin++] && 
              sourceBuffer[mpos++] == sourceBuffer[cdin++] && 
              sourceBuffer[mpos++] == sourceBuffer[cdin++] && 
              sourceBuffer[mpos++] == sourceBuffer[cdin++] && 
              sourceBuffer[mpos++] == sourceBuffer[cdin++] && 
              sourceBuffer[mpos++] == sourceBuffer[cdin++] && 
              sourceBuffer[mpos++] == sourceBuffer[cdin++] && 
              sourceBuffer[mpos++] == sourceBuffer[cdin++] && 
              sourceBuffer[mpos++] == sourceBuffer[cdin++] && 
              sourceBuffer[mpos++] == sourceBuffer[cdin++] && 
              sourceBuffer[mpos++] == sourceBuffer[cdin++] && 
              sourceBuffer[mpos++] == sourceBuffer[cdin++] && 
              sourceBuffer[mpos++] == sourceBuffer[cdin++])
          {
            cdin++;
          }
          // cdin has moved one past the first mismatching byte, so stepping back leaves it at
          // start + length. For example, a mismatch at the 4th byte gives length 3, stored as 0.
          // When all 15 bytes match, the extra increment above keeps the length at 18.
          cdin--;
          
          // back reference: 12-bit distance, 4-bit (length - 3)
          destinationBuffer[outPos++] = (byte)(((distance >>> 4) & 0xf0) | 
                                               ((cdin - hashTable[hash] - 3) & 0xf));
          // Example: distance 0x234 with length 5 gives the bytes 0x22 and 0x34.
          destinationBuffer[outPos++] = (byte)(distance & 255);
        }
        else
        {
          // A failed comparison may have advanced cdin, so it is reset to the item start; a forced
          // literal never moved it.
          if (! forceLiteral)
            cdin = hashTable[hash];
          forceLiteral = false;
          
          destinationBuffer[outPos++] = sourceBuffer[cdin++];
          flags = (flags & 0xfffeffffL);
        }
        
        flags = (flags >>> 1);
      } while (--steps != 0);
      
      // After 16 items the word is complete: it goes low byte first into its reserved slot, and
      // two new bytes are reserved for the next word.
      if ((flags & 0xffff0000L) == 0L)
      {
        destinationBuffer[pdout] = (byte)(flags & 255);
        destinationBuffer[pdout + 1] = (byte)((flags >>> 8) & 255);
        
        pdout = outPos;
        outPos += 2;
        
        flags = 0xffff0000L;
      }//if
    }//do
    while (true);

    
    if (truncated)
    {
      // Stored form: header 1 followed by the raw block, sourceSize + 1 bytes in total.
      System.arraycopy(sourceBuffer, 0, destinationBuffer, 1, sourceSize);
      destinationBuffer[0] = 0x01;
      return sourceSize + 1;
    }

    // Shifts the partial word down until its items start at bit 0; unused positions above them
    // stay 1.
    while ((flags & 0xffff0000L) != 0L)
      flags = (flags >>> 1);
    
    destinationBuffer[pdout++] = (byte)(flags & 255);
    destinationBuffer[pdout++] = (byte)((flags >>> 8) & 255);
    
    // If no item follows the last reserved flag word, that word is left out of the returned
    // length. An empty source therefore returns 1, just the header byte.
    if (pdout == outPos) 
      outPos = outPos - 2;
    
    return outPos;
  }//compress()
  
  
  /**
   * Transforms the first destinationSize bytes in place, 16 at a time. Each chunk is first
   * permuted by swaps taken from the key's low nibbles, then XORed with a key that changes from
   * chunk to chunk. Both keys are copied afresh from keyBytes on each call, so every block starts
   * from the same state. This needs keyBytes, which only the keyed constructor fills.
   */
  public final void scramble(byte[] destinationBuffer, int destinationSize)
  {
    byte bui;
    int outPos = 0;
    int j;
    int k;
    int effDestinationSize = destinationSize;

    byte[] swapKey = new byte[16];
    byte[] xorKey = new byte[16];
    
    System.arraycopy(keyBytes, 0, xorKey, 0, 16);
    System.arraycopy(keyBytes, 0, swapKey, 0, 16);    
    
    for (j = 0; j < 16; j++) 
      swapKey[j] = (byte)(swapKey[j] & 0x0f);
    
    do
    {
      if (effDestinationSize - outPos < 16) k = effDestinationSize - outPos;
      else k = 16;
      
      if (k <= 0) return;
      
      // Reduces swap offsets modulo k so they stay inside a short last chunk: with k = 5, a nibble
      // of 12 becomes 2. This changes swapKey, but only on the final chunk.
      if (k < 16)
        for (j = 0; j < k; j++) 
          swapKey[j] = (byte)(swapKey[j] % k);
      
      // The swaps run in order, so later swaps act on bytes that earlier ones have already moved.
      for (j = outPos; j < outPos + k; j++)
      {
        bui = destinationBuffer[j];
        destinationBuffer[j] = destinationBuffer[outPos + swapKey[j - outPos]];
        destinationBuffer[outPos + swapKey[j - outPos]] = bui;
      }
      
      for (j = outPos; j < outPos + k; j++)
      {
        // Rotates each key byte right by one, with the inverted low bit becoming the new high bit:
        // 0x02 becomes 0x81, then 0x40.
        int carry = (((xorKey[j - outPos] & 0x01) == 0) ? 1 << 7 : 0x0);
        xorKey[j - outPos] = (byte)((xorKey[j - outPos] >>> 1) & 0x7f | (byte)carry);
        
        destinationBuffer[j] = (byte)(destinationBuffer[j] ^ xorKey[j - outPos]);
      }
      
      outPos = outPos + k;
    }
    while (k > 0);
    
  }//scramble()
  
}//class CompressedWriter
