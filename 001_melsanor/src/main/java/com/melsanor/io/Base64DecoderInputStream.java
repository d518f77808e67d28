package com.melsanor.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *  Base64DecoderInputStream is an input stream that reads text characters in
 *  Base64 format from another input stream and returns the resulting decoded
 *  binary bytes. All characters other than A-Z,a-z,0-9,+ and / are ignored,
 *  including the pad indicator '='.
 *  <p>
 *  Demo code for reading a Base64 string:<br>
 *
 *
 *          InputStream base64str = new ByteArrayInputStream(base64bytes);<br>
 *          InputStream binarystr = new Base64DecoderInputStream(base64str);<br>
 *          byte[] buffer = new byte[1024];<br>
 *          int len;<br><br>
 *
 *          while( (len=binarystr.read(buffer)) >=0)<br>
 *          {<br>
 *          System.out.write(buffer,0,len);<br>
 *          }<br>
 *
 *
 *@see        Base64Decoder
 *@see        Base64Encoder
 */
public class Base64DecoderInputStream extends FilterInputStream
{

	/**
	 *  The default size of the internal streaming buffers.
	 */
	public final static int DEFAULT_BUFFER_SIZE = Base64Core.DEFAULT_BUFFER_SIZE;


	/**
	 * Buffer for storing Base64 input bytes read from the underlying stream.
	 */
	private final byte[] m_inBuffer;


	/**
	 *  The current index into the internal ASCII-encoded chunk of the encoded
	 *  message. <CODE>inBuffer[inPos]</CODE> is the next byte to read from input
	 *  <CODE>inBuffer[inend]</CODE>.
	 */
	private int m_inPos = 0;


	/**
	 *  The last index of the internal ASCII-encoded byte array. When
	 *  <CODE>inPos==inEnd</CODE>, then the next read on inBuffer must be made from
	 *  the underlying stream. If the stream already returned EndOfFile in the
	 *  previous read, then the inEnd value is set to -1!
	 */
	private int m_inEnd = 0;


	/**
	 * The index of the next <b>decoded</b> byte in m_outBuffer to be returned by
	 * read() or the read(byte[],...) methods. A value of 3 or more means that
	 * no decoded bytes are pending.
	 */
	private int m_outPos = 3;


	/**
	 *  Tempory variable for storing translated Base64 register values.
	 */
	private int m_combined = 0;


	/**
	 *  The number of Base64 registers stored in combined that still need
	 *  to be written to the output buffer. When cycle == 0, then new register
	 *  lookups are to be made.
	 */
	private int m_cycle = 0;


	/**
	 *  The internal buffer for decoding.
	 */
	private byte[] m_outBuffer = new byte[3 + 3];


	/**
	 *  Constructs a decoder that reads Base64 bytes from the given InputStream.
	 *
	 *@param  is  The InputStream input.
	 */
	public Base64DecoderInputStream(InputStream is)
	{
		// Same decoder as Base64Decoder but over raw bytes from an InputStream instead of chars.
		this(is, DEFAULT_BUFFER_SIZE);
	}


	/**
	 *  Constructs a decoder that reads Base64 bytes from the given InputStream.
	 *
	 *@param  is          The InputStream input.
	 *@param  bufferSize  The size of the internal input buffer.
	 */
	public Base64DecoderInputStream(InputStream is, int bufferSize)
	{
		super(is);

		m_inBuffer = new byte[bufferSize];
		m_combined = 0;
		m_cycle = 0;

		/* An m_outPos index of 3 means that the data in the
		 * m_outBuffer was exhausted or is new. Thus, m_outBuffer needs to
		 * be filled.
		 */
		m_outPos = 3;
		m_inEnd = 0;
		m_inPos = 0;
	}


	/**
	 *  Reads a single decoded byte from the stream.
	 *
	 *@return               The next decoded byte or -1 if end of stream.
	 *@exception  IOException  If an I/O error occurs.
	 */
	public int read() throws IOException
	{
		// If the buffer is empty (and not at EOS or an error),  pull as many
		// bytes as possible from the underlying stream.
		fillOutputBuffer();

		// Still empty after filling means input is exhausted; only a partial group can be left.
		if (m_outPos >= 3)
		{
			// No more bytes available before and after trying to fill up the
			// buffer and no partial register left: end of stream.
			if (m_cycle == 0)
			{
				// Any 0 to 3 leftover digits yield (cycle*3)/4 bytes: 2 digits give 1 byte, 3 give
				// 2, 1 gives none.
				return -1;
			}

			// Flush the trailing partial register: the decoded bytes are placed so
			// that they end at m_outBuffer[2] and m_outPos points to the first one.
			int offsetOutput = 3 - (m_cycle * 3) / 4;

			// Left-shift the register by how many ACTUAL INPUT REGISTERS WERE PUSHED INTO m_combined. For less data read by
			// m_inBuffer (such as at the end of the input file), the register needs to be
			// shifted by more so that the decoded bits end up in the leading bytes.
			m_combined <<= 6 * (4 - m_cycle);

			Base64Core.decodeStep(m_combined, m_outBuffer, offsetOutput);
			m_cycle = 0;
			// One leftover digit gives offset 3, which is past the buffer end, so this read fails.
			m_outPos = offsetOutput;
		}

		// Masks to 0..255 so the byte value cannot look like the -1 end marker.
		return ((int)m_outBuffer[m_outPos++]) & 0xFF;
	}


	/**
	 *  Fetch the next chunk of input bytes. After a successful complete fetch
	 *  command new input is available in the inBuffer. The inPos is reseted to 0,
	 *  and inEnd is set to the number of bytes read or to a negative value, if
	 *  EOF is reached.
	 */
	private final void fillInputBuffer() throws IOException
	{
		// A negative m_inEnd means end of input was seen; the stream is then never read again.
		if (m_inEnd >= 0)
		{
			if (m_inPos >= m_inEnd)
			{
				m_inPos = 0;
				// May return -1, which both marks end of input and stops the loops comparing
				// against m_inEnd.
				m_inEnd = in.read(m_inBuffer);
			}
		}
	}


	private final void fillOutputBuffer() throws IOException
	{
		while (m_outPos >= 3)
		{
			// If the input stream buffer (m_inBuffer) is empty then fetch the next
			// bunch of characters from the underlying stream.
			fillInputBuffer();

			// Buffer the contents of the current base64 sequence:
			int newPos = 0;
			int inPos = m_inPos;

			// Stops as soon as one group of 3 bytes is decoded, leaving further input for later
			// calls.
			for (; newPos < 3 && inPos < m_inEnd; inPos++)
			{
				newPos += updateBuffer(m_inBuffer[inPos], m_outBuffer, newPos);
			}

			m_inPos = inPos;

			if (newPos == 3)
			{
				// notify a decoded buffer is available
				m_outPos = 0;
			}
			else if (m_inEnd < 0)
			{
				// If the buffer could not be filled because there is no more
				// input, then flush the leftover bytes and exit.
				break;
			}

		}
	}


	/**
	 * Updates the internal state based on the specified character.
	 * The helper method is used by both read function versions.
	 *
	 *@param  ch       The new character that was read from the input stream.
	 *@param  decoded  The array that receives a completed register.
	 *@param  pos      The position in decoded for a completed register.
	 *@return          3 if three bytes were decoded, otherwise 0.
	 *@exception  IOException  If an I/O error occurs.
	 */
	private final int updateBuffer(byte ch, byte[] decoded, int pos) throws java.io.IOException
	{
		// Masking makes negative bytes index 128..255, which are all IGNORE.
		int charValue = Base64Core.CHAR_TO_VALUE[ch & 0xFF];
		int updateCount = 0;

		switch (charValue)
		{
			case Base64Core.IGNORE:                      // ignore invalid chars.
				break;

			case Base64Core.PAD:                         // The padding character
				break;

			default:                                     // Normal data register.
			{
				m_combined <<= 6;
				m_combined |= charValue;
				m_cycle += 1;

				// Four digits give 24 bits, written out as 3 bytes at pos.
				if (m_cycle > 3)                        // register is full
				{
					Base64Core.decodeStep(m_combined, decoded, pos);
					m_cycle = 0;
					m_combined = 0;
					updateCount = 3;
				}
			}
		}

		// Update count now tells whether the buffer was filled. 0=no output, 3=new decoded data in outBuffer
		return updateCount;
	}


	/**
	 *  Reads a sequence of decoded bytes from the stream.
	 *
	 *@param  b                The array that receives the bytes.
	 *@return                  The number of bytes read, or -1 if end of stream.
	 *@exception  IOException  If an I/O error occurs.
	 */
	public int read(byte b[]) throws IOException
	{
		return read(b, 0, b.length);
	}


	/**
	 *  Buffer and decode up to len binary bytes, or until the end-of-file is
	 *  reached.
	 *
	 *@param  b                The array that receives the bytes.
	 *@param  off              The start offset in b.
	 *@param  len              The maximum number of bytes to read.
	 *@return                  The amount of bytes that were read, that may be
	 *      Positive, or -1 if none were available because EOF was reached.
	 *@exception  IOException  If an I/O error occurs.
	 */
	public int read(byte[] b, int off, int len) throws IOException
	{
		int localInPos = 0;
		int index = 0;

		// Prepare a temp buffer
		// (with offset read optimization)
		byte[] inBuffer = m_inBuffer;

		// STEP0: [Move out the pre-decoded bytes left in m_outBuffer.]
		// Copy out a portions of old decoded data in m_outBuffer.
		for (index = 0; index < len && m_outPos < 3; index++)
		{
			// Bytes already decoded by read() come out first, so they stay in order.
			b[off + index] = m_outBuffer[m_outPos++];
		}

		// STEP1: [Decode some new ACSII bytes in m_inBuffer.]
		while (index + 3 <= len && m_inEnd >= 0)
		{
			if (m_inPos >= m_inEnd)
			{
				fillInputBuffer();
			}

			localInPos = m_inPos;

			while (localInPos < m_inEnd && index + 3 <= len)
			{
				index += updateBuffer(inBuffer[localInPos++], b, off + index);
			}

			m_inPos = localInPos;
		}

		// STEP2: [Move out the remaining decoded bytes up to the limit.]
		while (index < len)
		{
			int ch = read();

			if (ch < 0)
			{
				if (index == 0)
				{
					// -1 only when nothing at all was copied, as the InputStream contract
					// requires.
					return -1;
				}

				break;
			}

			// Copy decoded bytes into output array:
			b[off + index++] = (byte)ch;
		}

		return index;
	}


	public long skip(long n) throws IOException
	{
		long ctr = 0;

		while (ctr < n)
		{
			int ch = read();

			if (ch < 0)
			{
				return ctr;
			}

			ctr++;
		}

		return ctr;
	}


	public int available() throws IOException
	{
		int inLength = 0;
		if( m_inEnd >= 0 )
		{
			inLength = m_inEnd - m_inPos;
		}
		
		// Adds about 3/4 of what the underlying stream reports, e.g. 8 bytes there add (24+3)/4 =
		// 6; a rough figure, not an exact one.
		return inLength + 3 - m_outPos + (3 * in.available() + 3) / 4;
	}


	public void close() throws IOException
	{
		in.close();
		m_outPos = 3;
		// reset everything
		m_cycle = 0;
		// Marks end of input so later reads return only what is left, without touching the closed
		// stream.
		m_inEnd = -1;
	}


	public synchronized void mark(int readLimit)
	{
		// Not supported:
	}


	public synchronized void reset() throws IOException
	{
		throw new java.io.IOException("reset/mark is not supported");
	}


	public boolean markSupported()
	{
		return false;
	}


}
