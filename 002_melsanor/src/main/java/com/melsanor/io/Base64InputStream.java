package com.melsanor.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *  This is a "dynamic" Base64InputStream that does Base64
 *  decoding on the fly.
 *  You can hook this up everywhere an InputStream is
 *  accepted and Base64 encoded data are received.
 */
public class Base64InputStream extends FilterInputStream {
   /// Size of the temporary buffer
   public static final int DEFAULT_BUFFER_SIZE = 512;
   /// Temporary buffer
   private final byte[] buffer;
   private int bufferPos = 0;
   private int bufferLimit = 0;
   /// Temporary buffer for decoding of Base64 encoded chars
   private int bits = 0;
   /// Count of Base64 encoded chars dropped into bits
   private int charCount = 0;
   /// Temporary storage for decoded output octets/bytes
   private byte[] outBuf = new byte[6];
   /// Offset of the octet/byte that should be returned next
   private int outPos = 3;

   /// Create a Base64InputStream, with the default buffer size
   public Base64InputStream(InputStream in) {
      this(in, DEFAULT_BUFFER_SIZE);
   }

   /// Create a Base64InputStream with custom buffer size
   public Base64InputStream(InputStream in, int size) {
      super(in);
      buffer = new byte[size];
      /// reset decoder state
      bits = 0;
      charCount = 0;
      outPos = 3;
      bufferLimit = 0;
      bufferPos = 0;
   }

   public int read() throws IOException {
      /// decode buffer until there is no output pending
      decodeBuffer();

      if (outPos >= 3) {
         /// decodeBuffer didn't decode anything?
         /// check if there are buffered bits
         if (charCount == 0)
            /// at the end
            return -1;

         /// buffered bits, but not a full group,
         /// decode them the hard way
         int octetCount = 3 - (charCount * 3 / 4);
         // Shift the partial group up so that its characters sit in the high bits of a full 24-bit
         // group. Two characters give 12 bits, shifted by 12, and decode to one octet. Three
         // characters give 18 bits, shifted by 6, and decode to two octets.
         int shift = (4 - charCount) * 6;
         bits <<= shift;
         /// decodeStep decodes the bits into outBuf
         /// at position octetCount
         Base64Core.decodeStep(bits, outBuf, octetCount);
         charCount = 0;
         // Only the last octets of outBuf hold real data for a partial group. Starting at
         // octetCount returns just those octets, for example outBuf[2] when charCount was 2.
         outPos = octetCount;
      }
      int result = outBuf[outPos];
      ++ outPos;
      return result & 0xFF;
   }

   /// This refills 'buffer'
   private final void fillBuffer() throws IOException {
      // A negative bufferLimit marks end of input, and it stays sticky. Once it is negative the
      // stream is never read again, so read() keeps returning -1 after the end.
      if (bufferLimit >= 0
       && bufferPos >= bufferLimit) {
         bufferPos = 0;
         bufferLimit = in.read(buffer);
      }
   }

   /// This decodes input until a full group of 3 octets
   /// is available or the input is exhausted
   private final void decodeBuffer() throws IOException {
      while (outPos >= 3) {
         fillBuffer();

         int pos = bufferPos;
         int limit = bufferLimit;
         int octetCount = 0;
         while (octetCount < 3 && (pos < limit)) {
            octetCount += decodeByte(buffer[pos], outBuf, octetCount);
            ++pos;
         }
         bufferPos = pos;
         // If a refill decodes no full group, the loop runs again and reads more input. It stops
         // only at end of stream, and the leftover characters stay in bits and charCount for
         // read() to flush.
         if (octetCount == 3)
            outPos = 0;
         else if (bufferLimit < 0)
            break;
      }
   }

   /// This decodes a Base64 encoded character and returns
   /// the number of octets written to 'buffer'
   private final int decodeByte(byte b, byte[] buffer, int outOffset) throws IOException {
      // A negative table value marks a character with no 6-bit data. The default branch assumes
      // every other value is in the range 0 to 63.
      int value = Base64Core.CHAR_TO_VALUE[b & 0xFF];
      switch(value) {
         default:
         {
            bits <<= 6;
            bits |= value;
            ++ charCount;
            // Four characters hold 24 bits, which is exactly three octets. The group is written at
            // outOffset, so the caller must leave at least 3 free bytes there.
            if (charCount > 3) {
               Base64Core.decodeStep(bits, buffer, outOffset);
               charCount = 0;
               bits = 0;
               return 3;
            } else {
               return 0;
            }
         }
         /// characters without a data value are skipped
         case -2:
            return 0;
         case -1:
            return 0;
      }
   }

   public int read(byte[] buffer) throws IOException {
      return read(buffer, 0, buffer.length);
   }

   public int read(byte[] buffer, int offset, int length) throws IOException {
      int bufferPos = 0;

      /// write pending octet/byte outputs
      while (bufferPos < length && (outPos < 3)) {
         buffer[offset + bufferPos] = outBuf[outPos];
         ++ bufferPos;
         ++ outPos;
      }

      /// decode octet/bytes chunks
      byte[] inBuffer = this.buffer;
      // Leave room for the three octets a single decodeByte call may write. The bulk loop stops
      // while fewer than 3 bytes remain, and read() fills the tail.
      int bufferEnd = length - 3;
      while ((bufferPos <= bufferEnd) && (bufferLimit >= 0)) {
         if (this.bufferPos >= bufferLimit)
            fillBuffer();
            
         int inputPos = this.bufferPos;
         while ((inputPos < bufferLimit) && (bufferPos <= bufferEnd)) {
            bufferPos += decodeByte(inBuffer[inputPos], buffer, offset + bufferPos);
            ++inputPos;
         }
         this.bufferPos = inputPos;
      }

      /// finish the tail pieces
      while (bufferPos < length) {
         int b = read();
         if (b >= 0) {
            buffer[offset + bufferPos] = (byte)b;
            ++bufferPos;
         } else if (bufferPos == 0) {
            return -1;
         } else {
            break;
         }
      }

      return bufferPos;
   }

   public long skip(long n) throws IOException {
      long skipped = 0;
      while (skipped < n) {
         int b = read();
         if (b < 0)
            break;
         ++ skipped;
      }
      return skipped;
   }

   public int available() throws IOException {
      int result;
      if (bufferLimit < 0)
         result = 0;
      else
         result = (bufferLimit - bufferPos);
      // Add the pending decoded octets, plus an upper estimate of three octets for every four
      // characters still in the underlying stream. Raw buffered characters are counted as bytes,
      // so this can overstate what is available.
      result += (3 - outPos);
      result += (in.available() * 3 + 3) / 4;
      return result;
   }

   public void close() throws IOException {
      in.close();
      // Drop pending output and mark the end, so later reads return -1 without touching the closed
      // stream.
      outPos = 3;
      charCount = 0;
      bufferLimit = -1;
   }

   /**
    * Marking is ignored, and reset always throws, which matches markSupported returning false.
    */
   public synchronized void mark(int readAhead) {
   }

   public synchronized void reset() throws IOException {
      throw new IOException("reset/mark is not supported");
   }

   public boolean markSupported() { return false; }
}
