package com.melsanor.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Paged in-memory storage implementing DataInput and DataOutput.
 *
 * Data is stored in a list of fixed-size pages, each backed
 * by a ByteBuffer. Pages are registered with a PageManager,
 * which may unload them and load them back when they are
 * needed again.
 *
 * NOTE: This class does not release any resources itself.
 */
public class ManagedStorage implements DataInput, DataOutput {
   /** Default buffer page size. */
   public static final int DEFAULT_PAGE_SIZE = 1024;

   /** Byte size of a single byte entity. */
   private static final int BYTE_SIZE = 1;
   /** Byte size of a single short (16 bit) integer entity. */
   private static final int SHORT_SIZE = 2;
   /** Byte size of a single int (32 bit) integer entity. */
   private static final int INT_SIZE = 4;
   /** Byte size of a single long (64 bit) integer entity. */
   private static final int LONG_SIZE = 8;
   /** Byte size of a single IEEE 754 single-precision floating point entity. */
   private static final int FLOAT_SIZE = 4;
   /** Byte size of a single IEEE 754 double-precision floating point entity. */
   private static final int DOUBLE_SIZE = 8;

   /** The initial number of buffer pages to allocate. */
   private static final int INITIAL_PAGE_COUNT = 5;

   /** Page manager instance. */
   private PageManager pageManager = null;
   /** Name of this storage instance, used for debugging. */
   private String name;
   /** The size of a page. */
   private int pageSize = DEFAULT_PAGE_SIZE;
   /** The byte-ordering mode used. */
   private ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
   /** The list of allocated pages. */
   private List pages = new ArrayList(INITIAL_PAGE_COUNT);
   /** The current page index. */
   private int pageIndex = 0;
   /** The current buffer (cache for performance). */
   private ByteBuffer currentBuffer = null;
   /** The offset within the current page. */
   private int pageOffset = 0;
   /**
    * Scratch buffer used for reading and writing intermediate values.
    * This buffer is used when performing byte-oriented read/write
    * operations that span page boundaries.
    */
   private byte[] scratch = new byte[LONG_SIZE];
   /**
    * Scratch buffer used for some read operations.
    * This buffer is used when reading blocks from intermediate
    * input stream storage.
    */
   private byte[] scratchBuffer = null;

   /**
    * Constructs a buffered storage instance.
    *
    * @param manager The controlling page manager.
    * @param name A kind of identifier.
    * @param pageSize The size of each buffer page.
    */
   public ManagedStorage(final PageManager manager, final String name, final int pageSize) {
      this.pageManager = manager;
      this.name = name;
      this.pageSize = pageSize;
   }

   /**
    * Loads buffer data from a stream.
    *
    * @param in The input stream to read data from.
    * @param length The number of bytes to load.
    * @param offset The relative byte offset to start at.
    *
    * @exception IOException if a serious I/O error occurs.
    */
   public void loadFromStream(final InputStream in, int length, final int offset) throws IOException {
      // A worked example with pageSize 1024 and offset 2500: pageIdx is 2 and pageOffset is 452.
      // Missing pages up to index 2 are created here.
      int pageIdx = offset / pageSize;
      int existingPages = pages.size();

      // Allocate in-between pages if needed
      if (pageIdx >= existingPages) {
         for (int i = 0; i < (pageIdx - existingPages) + 1; i++) {
            addPage();
         }
      }

      // Setup initial state
      pageIndex = pageIdx;
      pageOffset = offset - (pageIdx * pageSize);

      // Load all pages as necessary
      while (length > 0) {
         // Initialize the page, if needed
         if (pages.get(pageIndex) == null) {
            Page page = new Page(pageIndex, pageSize, byteOrder);
            pages.set(pageIndex, page);
         }

         // Prepare a buffer for input
         currentBuffer = null;
         // This call clears the saved flag of the page being loaded.
         ByteBuffer buf = prepareBuffer(true);
         int readLength = pageSize - pageOffset;
         if (readLength > length) {
            readLength = length;
         }

         // Specifically load from the stream directly
         if (buf.hasArray()) {
            // If the buffer has a raw array, such as for
            // heap buffers, then we can directly load
            // using that array.
            readStreamFully(in, buf.array(), pageOffset, readLength);
            pageOffset += readLength;
         } else {
            // This is used when the buffer does not have
            // a raw accessor array available. Load into a
            // raw byte array, then put it into the buffer.
            byte[] scratchArr = getScratchBuffer();
            readStreamFully(in, scratchArr, 0, readLength);
            // Here the page is not written through an array, and pageOffset is not advanced. The
            // scratch buffer has pageSize bytes, so readLength always fits.
            buf.put(scratchArr, pageOffset, readLength);
         }

         // Calculate the remaining read length.
         length -= readLength;

         // Not done, reset and load next page
         if (length > 0) {
            pageIndex++;
            pageOffset = 0;
            if (pageIndex >= pages.size()) {
               // Add an empty slot; the page is created
               // on the next pass of the loop.
               pages.add(null);
            }
         }
      }
   }

   private void readStreamFully(final InputStream in, final byte[] b, final int offset, final int reqLen) throws IOException {
      // Buffer from the input stream
      int byteRead = 0;
      // Keep reading until all bytes are read or the stream ends.
      while (byteRead < reqLen) {
         int n = in.read(b, offset + byteRead, reqLen - byteRead);
         if (n < 0) {
            break;
         }
         byteRead += n;
      }

      // Fail if the stream did not supply all
      // of the requested bytes.
      if (byteRead != reqLen) {
         throw new IOException("ManagedStorage failed" +
            " to read data from InputStream, required" +
            " " + reqLen + " bytes, only " + byteRead +
            " bytes available!");
      }
   }

   private byte[] getScratchBuffer() {
      if (scratchBuffer == null) {
         scratchBuffer = new byte[pageSize];
      }
      return scratchBuffer;
   }

   private PageManager getPageManager() {
      return pageManager;
   }

   private String getName() {
      return name;
   }

   /**
    * The byte-order mode used.
    * @return byte order
    */
   public final ByteOrder getByteOrder() {
      return byteOrder;
   }

   /**
    * Sets the byte order.
    * @param byteOrder The byte order.
    */
   public void setByteOrder(final ByteOrder byteOrder) {
      this.byteOrder = byteOrder;
   }

   /**
    * Tests if the current byte order is little endian.
    *
    * @return true when using little endian mode, and
    * false otherwise.
    */
   private boolean isLittleEndian() {
      return (byteOrder == ByteOrder.LITTLE_ENDIAN);
   }

   /**
    * Gets the page index for a given relative offset.
    *
    * @param offset The relative offset relative to the entire
    *               buffer space.
    *
    * @return A buffer page index.
    */
   private int pageIndexFor(final int offset) {
      // An offset equal to capacity is allowed, meaning one past the last page. prepareBuffer then
      // moves to a new page on the next access.
      if ((offset < 0) || (offset > capacity())) {
         throw new BufferOverflowException();
      } else {
         return (offset / pageSize);
      }
   }

   /**
    * Gets the current capacity.
    * @return capacity
    */
   public final int capacity() {
      return pages.size() * pageSize;
   }

   /**
    * Calculates the current relative byte offset.
    * This is a combination of the current page offset
    * and the page index. The result is an offset relative
    * to the entire buffer space.
    *
    * @return position
    */
   public final int position() {
      return (pageSize * pageIndex) + pageOffset;
   }

   /**
    * The cached buffer is replaced only when the page changes. Within the same page only
    * pageOffset moves, and prepareBuffer positions the buffer from it.
    */
   public final ManagedStorage seek(final int offset) {
      int newPageIdx = pageIndexFor(offset);
      if (newPageIdx == pages.size()) {
         // Stay at the end of the last page so that prepareBuffer moves to a new page.
         pageIndex = newPageIdx - 1;
         pageOffset = pageSize;
         currentBuffer = null;
         return this;
      }
      pageOffset = offset - (newPageIdx * pageSize);

      // Load the page directly if necessary
      if (pageIndex != newPageIdx) {
         pageIndex = newPageIdx;
         ByteBuffer buf = loadPageBuffer(newPageIdx, true);
         this.currentBuffer = buf;
      }

      return this;
   }

   /**
    * Gets the total size of the storage by adding up
    * the limit of each allocated page.
    *
    * @return Returns the size.
    */
   public final int size() {
      int result = 0;
      int size = pages.size();
      for (int i = 0; i < size; i++) {
         ByteBuffer buf = getPageBuffer(i);
         result += (buf != null) ? buf.limit() : pageSize;
      }
      return result;
   }

   /**
    * Capacity stays the same. Each page is reset and unmarked as saved, and unloaded pages are
    * left unloaded.
    */
   public final ManagedStorage clear() {
      this.pageIndex = 0;
      this.currentBuffer = null;
      this.pageOffset = 0;

      final List pageList = this.pages;
      final int size = pageList.size();
      for (int i = 0; i < size; i++) {
         final Page page = (Page) pageList.get(i);
         page.clearSaved();
         final ByteBuffer buf = page.peekBuffer();
         if (buf != null) {
            buf.clear();
         }
      }

      return this;
   }

   public final void seekClean(final int offset) {
      seek(offset);
      ((Page) pages.get(pageIndex)).clearSaved();
   }

   private void syncPosition(final ByteBuffer buf) {
      pageOffset = buf.position();
   }

   private Page addPage() {
      int pageIdx = pages.size();

      // Add a page to the buffer.
      Page page = new Page(pageIdx, pageSize, byteOrder);
      pages.add(page);
      return page;
   }

   /**
    * Prepares a buffer for data access. This method also
    * makes sure that the current page index does not
    * exceed the given capacity. In other words this
    * method increases the page count and capacity
    * too.
    *
    * @param seekClean True to clear the saved flag of the
    * current page.
    *
    * @return A prepared data buffer ready to be used.
    */
   private ByteBuffer prepareBuffer(final boolean seekClean) {
      ByteBuffer buf = null;
      // The offset reached the end of the page, so move to the next page and append a new page if
      // the end of the list is passed. This is the only way capacity grows during writes.
      if (pageOffset >= pageSize) {
         // Increase the page count
         pageIndex++;
         pageOffset = 0;

         // Grow the capacity
         if (pageIndex >= pages.size()) {
            // Add any necessary buffer space
            Page page = addPage();
            buf = page.peekBuffer();
         } else {
            buf = loadPageBuffer(pageIndex, true);
         }

         currentBuffer = buf;
         buf.position(pageOffset);
      } else {
         // Load from the cache
         buf = currentBuffer;
         if (buf == null) {
            // Load the current page buffer and
            // cache it.
            buf = loadPageBuffer(pageIndex, true);
            currentBuffer = buf;
         }
         buf.position(pageOffset);
      }

      if (seekClean) {
         Page page = (Page) pages.get(pageIndex);
         page.clearSaved();
      }

      return buf;
   }

   /**
    * Called when a page is unloaded, so that the cached buffer never points at a released page.
    */
   private void releaseBuffer(final ByteBuffer buf) {
      if (currentBuffer == buf) {
         currentBuffer = null;
      }
   }

   private ByteBuffer getPageBuffer(final int pageIdx) {
      Page page = (Page) pages.get(pageIdx);
      return page.peekBuffer();
   }

   private ByteBuffer loadPageBuffer(final int pageIdx, final boolean clean) {
      Page page = (Page) pages.get(pageIdx);
      return page.acquireBuffer(clean);
   }

   /**
    * Reads a few bytes from this data input stream.
    *
    * @param b the buffer into which the data is read.
    */
   public final void readFully(final byte b[]) throws IOException {
      readFully(b, 0, b.length);
   }

   /**
    * Reads a few bytes from this data input stream.
    *
    * @param b the buffer into which the data is read.
    * @param off an int specifying the offset into the data.
    * @param len an int specifying the number of bytes to read.
    */
   public final void readFully(final byte[] b, final int off, final int len) throws IOException {
      // Reads spanning pages recurse one page at a time. Reading beyond the last page grows
      // capacity instead of failing.
      ByteBuffer buf = prepareBuffer(false);
      int bufLen = pageSize - pageOffset;
      if (bufLen >= len) {
         buf.get(b, off, len);
         syncPosition(buf);
      } else {
         buf.get(b, off, bufLen);
         syncPosition(buf);
         readFully(b, off + bufLen, len - bufLen);
      }
   }

   /**
    * Skips over <code>n</code> bytes of data.
    *
    * @param n the number of bytes to be skipped.
    * @return the number of bytes skipped.
    */
   public final int skipBytes(final int n) throws IOException {
      ByteBuffer buf = prepareBuffer(false);
      int bufLen = pageSize - pageOffset;
      int length;
      if (bufLen >= n) {
         buf.position(pageOffset + n);
         syncPosition(buf);
         length = n;
      } else {
         // Skipping moves to the page end. The recursive call then crosses into the next page.
         buf.position(pageSize);
         syncPosition(buf);
         length = skipBytes(n - bufLen);
         length = bufLen + length;
      }

      return length;
   }

   /**
    * Reads one input byte and return <code>true</code> if
    * that byte is nonzero, <code>false</code> if it is zero.
    * This method is suitable for reading
    * the byte written by the <code>writeBoolean</code>
    * method of interface <code>DataOutput</code>.
    *
    * @return the <code>boolean</code> value read.
    */
   public final boolean readBoolean() throws IOException {
      ByteBuffer buf = prepareBuffer(false);
      byte b = buf.get();
      boolean result = (b != 0);
      syncPosition(buf);
      return result;
   }

   /**
    * Reads and return one input byte.
    * The byte is treated as a signed value in
    * the range <code>-128</code> through <code>127</code>,
    * inclusive.
    * This method is suitable for
    * reading the byte written by the <code>writeByte</code>
    * method of interface <code>DataOutput</code>.
    *
    * @return the 8-bit value read.
    */
   public final byte readByte() throws IOException {
      ByteBuffer buf = prepareBuffer(false);
      byte b = buf.get();
      syncPosition(buf);
      return b;
   }

   /**
    * Reads one input byte, zero-extends
    * it to type <code>int</code>, and return
    * the result, which is therefore in the range
    * <code>0</code> through <code>255</code>.
    * This method is suitable for reading
    * the byte written by the <code>writeByte</code>
    * method of interface <code>DataOutput</code>
    * if the argument to <code>writeByte</code>
    * was intended to be a value in the range
    * <code>0</code> through <code>255</code>.
    *
    * @return the unsigned 8-bit value read.
    */
   public final int readUnsignedByte() throws IOException {
      ByteBuffer buf = prepareBuffer(false);
      int b = 0xFF & buf.get();
      syncPosition(buf);
      return b;
   }

   /**
    * Reads two input bytes in the current byte order and
    * returns a <code>short</code> value.
    * This method
    * is suitable for reading the bytes written
    * by the <code>writeShort</code> method.
    *
    * @return the 16-bit value read.
    */
   public final short readShort() throws IOException {
      ByteBuffer buf = prepareBuffer(false);
      short s;
      int bufLen = pageSize - pageOffset;
      if (bufLen >= SHORT_SIZE) {
         s = buf.getShort();
         syncPosition(buf);
      } else {
         readFully(scratch, 0, SHORT_SIZE);
         if (isLittleEndian()) {
            s = (short) ((scratch[1] << 8) |
               (scratch[0] & 0xFF));
         } else {
            s = (short) ((scratch[0] << 8) |
               (scratch[1] & 0xFF));
         }
      }
      return s;
   }

   /**
    * Reads two input bytes and returns
    * an <code>int</code> value in the range <code>0</code>
    * through <code>65535</code>.
    * This method is suitable for reading the bytes
    * written by the <code>writeShort</code>
    * method if the argument to <code>writeShort</code>
    * was intended to be a value in the range
    * <code>0</code> through <code>65535</code>.
    *
    * @return the unsigned 16-bit value read.
    */
   public final int readUnsignedShort() throws IOException {
      return 0xFFFF & readShort();
   }

   /**
    * Reads two input bytes and returns
    * a <code>char</code> value.
    * This method
    * is suitable for reading bytes written by
    * the <code>writeChar</code> method.
    *
    * @return the 16-bit value read.
    */
   public final char readChar() throws IOException {
      return (char) readShort();
   }

   /**
    * Reads four input bytes in the current byte order and
    * returns an <code>int</code> value.
    * This method is suitable for reading the bytes written
    * by the <code>writeInt</code> method.
    *
    * @return the computed <code>int</code> value.
    */
   public final int readInt() throws IOException {
      ByteBuffer buf = prepareBuffer(false);
      int i;
      int bufLen = pageSize - pageOffset;
      if (bufLen >= INT_SIZE) {
         i = buf.getInt();
         syncPosition(buf);
      } else {
         readFully(scratch, 0, INT_SIZE);
         if (isLittleEndian()) {
            i = (scratch[3] << 24)
               | ((scratch[2] & 0xFF) << 16)
               | ((scratch[1] & 0xFF) << 8)
               | (scratch[0] & 0xFF);
         } else {
            i = (scratch[0] << 24)
               | ((scratch[1] & 0xFF) << 16)
               | ((scratch[2] & 0xFF) << 8)
               | (scratch[3] & 0xFF);
         }
      }
      return i;
   }

   /**
    * Reads eight input bytes in the current byte order and
    * returns a <code>long</code> value.
    * This method
    * is suitable for reading bytes written by the
    * <code>writeLong</code> method.
    *
    * @return the computed <code>long</code> value.
    */
   public final long readLong() throws IOException {
      ByteBuffer buf = prepareBuffer(false);
      long l;
      int bufLen = pageSize - pageOffset;
      if (bufLen >= LONG_SIZE) {
         l = buf.getLong();
         syncPosition(buf);
      } else {
         readFully(scratch, 0, LONG_SIZE);
         l = 0;
         if (isLittleEndian()) {
            // Little endian puts the lowest byte first, so accumulate from the last byte back to
            // the first.
            for (int i = LONG_SIZE - 1; i >= 0; i--) {
               l <<= 8;
               l |= (scratch[i] & 0xFF);
            }
         } else {
            for (int i = 0; i < LONG_SIZE; i++) {
               l <<= 8;
               l |= (scratch[i] & 0xFF);
            }
         }
      }
      return l;
   }

   /**
    * Reads four input bytes and returns
    * a <code>float</code> value.
    * <p>
    * This method is suitable for reading
    * bytes written by the <code>writeFloat</code>
    * method.
    *
    * @return the <code>float</code> value read.
    */
   public final float readFloat() throws IOException {
      ByteBuffer buf = prepareBuffer(false);
      int bufLen = pageSize - pageOffset;
      float f;
      if (bufLen >= FLOAT_SIZE) {
         f = buf.getFloat();
         syncPosition(buf);
      } else {
         // readInt prepares the same buffer again and then takes its own split path. The result
         // uses the same byte order as the in-page getFloat.
         f = Float.intBitsToFloat(readInt());
      }
      return f;
   }

   /**
    * Reads eight input bytes and returns
    * a <code>double</code> value.
    * <p>
    * This method is suitable for reading
    * bytes written by the <code>writeDouble</code>
    * method.
    *
    * @return the <code>double</code> value read.
    */
   public final double readDouble() throws IOException {
      ByteBuffer buf = prepareBuffer(false);
      int bufLen = pageSize - pageOffset;
      double d;
      if (bufLen >= DOUBLE_SIZE) {
         d = buf.getDouble();
         syncPosition(buf);
      } else {
         d = Double.longBitsToDouble(readLong());
      }
      return d;
   }

   /**
    * Not supported.
    */
   public final String readLine() throws IOException {
      throw new IOException("Unsupported Operation");
   }

   /**
    * Not supported.
    */
   public final String readUTF() throws IOException {
      throw new IOException("Unsupported Operation");
   }

   /**
    * Writes the specified byte.
    *
    * @param b the <code>byte</code> to be written.
    */
   public final void write(final int b) throws IOException {
      ByteBuffer buf = prepareBuffer(true);
      buf.put((byte) (b & 0xFF));
      syncPosition(buf);
   }

   /**
    * Writes <code>b.length</code> bytes.
    *
    * @param b the data to be written.
    */
   public final void write(final byte b[]) throws IOException {
      write(b, 0, b.length);
   }

   /**
    * Writes <code>len</code> bytes from the specified byte array
    * starting at offset <code>off</code>.
    *
    * @param b the data.
    * @param off the start offset in the data.
    * @param len the number of bytes to write.
    */
   public final void write(final byte b[], final int off, final int len) throws IOException {
      ByteBuffer buf = prepareBuffer(true);
      int bufLen = pageSize - pageOffset;
      if (bufLen >= len) {
         buf.put(b, off, len);
         syncPosition(buf);
      } else {
         buf.put(b, off, bufLen);
         syncPosition(buf);
         write(b, off + bufLen, len - bufLen);
      }
   }

   /**
    * Writes a <code>boolean</code> value.
    * If the argument <code>v</code>
    * is <code>true</code>, the value <code>(byte)1</code>
    * is written; if <code>v</code>
    * is <code>false</code>, the value <code>(byte)0</code>
    * is written.
    *
    * @param v a <code>boolean</code> value to be written.
    */
   public final void writeBoolean(final boolean v) throws IOException {
      ByteBuffer buf = prepareBuffer(true);
      buf.put((byte) (v ? 1 : 0));
      syncPosition(buf);
   }

   /**
    * Writes a <code>byte</code> as a 1-byte value.
    *
    * @param v a <code>byte</code> value to be written.
    */
   public final void writeByte(final int v) throws IOException {
      ByteBuffer buf = prepareBuffer(true);
      buf.put((byte) (v & 0xFF));
      syncPosition(buf);
   }

   /**
    * Writes a <code>short</code> as two 1-byte values
    * in the current byte order.
    *
    * @param v a <code>short</code> to be written.
    */
   public final void writeShort(final int v) throws IOException {
      ByteBuffer buf = prepareBuffer(true);
      int bufLen = pageSize - pageOffset;
      if (bufLen >= SHORT_SIZE) {
         buf.putShort((short) (v & 0xFFFF));
         syncPosition(buf);
      } else {
         if (isLittleEndian()) {
            scratch[1] = (byte) ((v >>> 8) & 0xFF);
            scratch[0] = (byte) (v & 0xFF);
         } else {
            scratch[0] = (byte) ((v >>> 8) & 0xFF);
            scratch[1] = (byte) (v & 0xFF);
         }
         write(scratch, 0, SHORT_SIZE);
      }
   }

   /**
    * Writes a <code>char</code> as a 2-byte value
    * in the current byte order.
    *
    * @param v a <code>char</code> value to be written.
    */
   public final void writeChar(final int v) throws IOException {
      writeShort(v);
   }

   /**
    * Writes an <code>int</code> as four
    * 1-byte values in the current byte order.
    *
    * @param v an <code>int</code> to be written.
    */
   public final void writeInt(final int v) throws IOException {
      ByteBuffer buf = prepareBuffer(true);
      int bufLen = pageSize - pageOffset;
      if (bufLen >= INT_SIZE) {
         buf.putInt(v);
         syncPosition(buf);
      } else {
         if (isLittleEndian()) {
            scratch[3] = (byte) ((v >>> 24) & 0xFF);
            scratch[2] = (byte) ((v >>> 16) & 0xFF);
            scratch[1] = (byte) ((v >>> 8) & 0xFF);
            scratch[0] = (byte) (v & 0xFF);
         } else {
            scratch[0] = (byte) ((v >>> 24) & 0xFF);
            scratch[1] = (byte) ((v >>> 16) & 0xFF);
            scratch[2] = (byte) ((v >>> 8) & 0xFF);
            scratch[3] = (byte) (v & 0xFF);
         }
         write(scratch, 0, INT_SIZE);
      }
   }

   /**
    * Writes a <code>long</code> as eight
    * 1-byte values in the current byte order.
    *
    * @param v a <code>long</code> to be written.
    */
   public final void writeLong(final long v) throws IOException {
      ByteBuffer buf = prepareBuffer(true);
      int bufLen = pageSize - pageOffset;
      if (bufLen >= LONG_SIZE) {
         buf.putLong(v);
         syncPosition(buf);
      } else {
         if (isLittleEndian()) {
            scratch[7] = (byte) ((v >>> 56) & 0xFF);
            scratch[6] = (byte) ((v >>> 48) & 0xFF);
            scratch[5] = (byte) ((v >>> 40) & 0xFF);
            scratch[4] = (byte) ((v >>> 32) & 0xFF);
            scratch[3] = (byte) ((v >>> 24) & 0xFF);
            scratch[2] = (byte) ((v >>> 16) & 0xFF);
            scratch[1] = (byte) ((v >>> 8) & 0xFF);
            scratch[0] = (byte) (v & 0xFF);
         } else {
            scratch[0] = (byte) ((v >>> 56) & 0xFF);
            scratch[1] = (byte) ((v >>> 48) & 0xFF);
            scratch[2] = (byte) ((v >>> 40) & 0xFF);
            scratch[3] = (byte) ((v >>> 32) & 0xFF);
            scratch[4] = (byte) ((v >>> 24) & 0xFF);
            scratch[5] = (byte) ((v >>> 16) & 0xFF);
            scratch[6] = (byte) ((v >>> 8) & 0xFF);
            scratch[7] = (byte) (v & 0xFF);
         }
         write(scratch, 0, LONG_SIZE);
      }
   }

   /**
    * Writes a <code>float</code> as a 4-byte quantity.
    *
    * @param v a <code>float</code> value to be written.
    */
   public final void writeFloat(final float v) throws IOException {
      ByteBuffer buf = prepareBuffer(true);
      int bufLen = pageSize - pageOffset;
      if (bufLen >= FLOAT_SIZE) {
         buf.putFloat(v);
         syncPosition(buf);
      } else {
         writeInt(Float.floatToIntBits(v));
      }
   }

   /**
    * Writes a <code>double</code> as an 8-byte quantity.
    *
    * @param v a <code>double</code> value to be written.
    */
   public final void writeDouble(final double v) throws IOException {
      ByteBuffer buf = prepareBuffer(true);
      int bufLen = pageSize - pageOffset;
      if (bufLen >= DOUBLE_SIZE) {
         buf.putDouble(v);
         syncPosition(buf);
      } else {
         writeLong(Double.doubleToLongBits(v));
      }
   }

   /**
    * Not supported.
    */
   public final void writeBytes(String s) throws IOException {
      throw new IOException("Unsupported Operation");
   }

   /**
    * Not supported.
    */
   public final void writeChars(String s) throws IOException {
      throw new IOException("Unsupported Operation");
   }

   /**
    * Not supported.
    */
   public final void writeUTF(String s) throws IOException {
      throw new IOException("Unsupported Operation");
   }

   private String toHexByte(final byte b) {
      String result = Integer.toHexString(0xFF & b);
      if (result.length() == 1) {
         result = "0" + result;
      }
      result = "0x" + result;
      return result;
   }

   public void dump() {
      try {
         System.out.println();
         // readFully starts at the current position. It does not rewind first.
         byte[] buf = new byte[capacity()];
         readFully(buf);
         for (int i = 0; i < buf.length; i++) {
            System.out.print(toHexByte(readByte()) + " ");
            if (((i + 1) % 40) == 0) {
               System.out.println();
            }
         }
         System.out.println();
      } catch (IOException ioe) {
         ioe.printStackTrace();
      }
   }

   class Page implements Cacheable {
      private ByteBuffer buffer = null;
      private boolean saved = false;
      private int index;
      private int pageSize;
      private ByteOrder byteOrder;

      public Page(final int index, final int pageSize, final ByteOrder byteOrder)
      {
         this.index = index;
         this.pageSize = pageSize;
         this.byteOrder = byteOrder;

         /// Register this buffer page instance with the page manager.
         PageManager pageManager = getPageManager();
         pageManager.reserve(pageSize);
         this.buffer = ByteBuffer.allocate(pageSize);
         this.buffer.order(byteOrder);
         synchronized(pageManager.getLock()) {
            pageManager.register(this);
         }
      }

      public final ByteBuffer acquireBuffer(final boolean load) {
         PageManager pageManager = getPageManager();
         ByteBuffer result = buffer;

         // Attempt to load the page (synchronized)
         // if necessary.
         if (load && (result == null)) {
            synchronized (pageManager.getLock()) {
               pageManager.release(this);
               result = buffer;
            }
         }

         return result;
      }

      public final ByteBuffer peekBuffer() {
         return buffer;
      }

      public final boolean isSaved() {
         return saved;
      }

      public final void save(final DataOutput out) throws IOException {
         ByteBuffer cache = buffer;
         if (cache != null) {
            // Only heap buffers expose array(). Direct buffers are neither saved nor unloaded.
            if (!cache.isDirect()) {
               // The whole page is written regardless of its limit, so load can read a fixed
               // pageSize bytes.
               out.write(cache.array(), 0, getPageSize());
               saved = true;
            }
         }
      }

      public final void clearSaved() {
         saved = false;
      }

      public final void load(final DataInput in) throws IOException {
         // If the buffer has not been loaded then
         // read it from the given input.
         if (buffer == null) {
            ByteBuffer buffer = ByteBuffer.allocate(getPageSize());
            buffer.order(byteOrder);
            in.readFully(buffer.array(), 0, getPageSize());
            this.buffer = buffer;
         }
      }

      public final boolean isLoaded() {
         return (buffer != null);
      }

      public final int getPageSize() {
         return pageSize;
      }

      public long getLength() {
         return pageSize;
      }

      /**
       * Returns the number of bytes freed, which is 0 if the page was already unloaded or is
       * direct.
       */
      public long unload() {
         long result = 0;

         // Release the underlying buffer space.
         // Direct buffers are not unloaded.
         ByteBuffer cache = buffer;
         if (cache != null) {
            if (!cache.isDirect()) {
               releaseBuffer(cache);
               this.buffer = null;
               result = this.pageSize;
            }
         }
         return result;
      }

      public String toString() {
         return getName() + ": " + index;
      }
   }
}
