package com.melsanor.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 *  This class encodes the bytes written to it as Base64 characters and writes
 *  them to a Writer, optionally breaking the output into lines of a fixed
 *  length. Output is collected in an internal char buffer (512 chars by
 *  default) before it is passed to the Writer.
 *  <p>
 *  Up to two bytes that do not complete a 3-byte group are held back until
 *  more bytes are written or finish() or close() is called. No '=' padding
 *  characters are written.
 *  <p>
 *@see        Base64Decoder
 */
public class Base64Encoder extends OutputStream
{

	/**
	 *  The default size of the internal streaming buffers.
	 */
	public final static int DEFAULT_BUFFER_SIZE = Base64Core.DEFAULT_BUFFER_SIZE;

	/**
	 *  Line length value that disables line breaks.
	 */
	public final static int NO_LINE_BREAKS = Base64Core.NO_LINE_BREAKS;


	/**
	 * m_llen of 0 or below, such as NO_LINE_BREAKS, turns line breaking off; m_closeOnClose
	 * decides whether close() also closes the Writer.
	 */
	private final Writer out;
	private final boolean m_closeOnClose;
	private final int m_llen;


	/**
	 *  Reserved buffer of bytes for a 3-byte encoding step.
	 */
	public final byte[] m_inBuffer = new byte[3];

	/**
	 *  Buffer for the encoded characters before they are written out.
	 */
	public final char[] m_outBuffer;

	/**
	 *  The number of bytes pending in m_inBuffer.
	 */
	public int m_inPos = 0;

	/**
	 *  The output position in the current line.
	 */
	public int m_lpos = 0;



	/**
	 *  Construct an Encoder that writes its output to the Writer without line
	 *  breaks.
	 *
	 *@param  os    The Writer that receives the encoded characters.
	 */
	public Base64Encoder(Writer os)
	{
		// No line breaks, and close() leaves the Writer open.
		this(os, NO_LINE_BREAKS, DEFAULT_BUFFER_SIZE, false);
	}


	public Base64Encoder(Writer os, int llen)
	{
		this(os, llen, DEFAULT_BUFFER_SIZE, false);
	}


	public Base64Encoder(Writer os, int llen, int bufferSize, boolean closeOnClose)
	{
		out = os;
		m_llen = llen;
		m_outBuffer = new char[bufferSize];
		m_closeOnClose = closeOnClose;
		m_inPos = 0;
	}


	/**
	 *  This method immediately writes the beginning of a new line to the output
	 *  stream. This method is called automatically when the line length exceeds
	 *  the preset value.
	 */
	private final void writeSeparator() throws java.io.IOException
	{
		out.write(Base64Core.LINE_SEPARATOR);
		m_lpos = 0;
	}


	/**
	 *  This method writes the char[] buffer to the output stream with appropriate
	 *  line breaks (using Base64Core.LINE_SEPARATOR and internal line position
	 *  counter).
	 *
	 *@param  lineLength   The maximum number of characters per line.
	 *@param  buffer  The char[] buffer to write.
	 *@param  startPos    The offset of the first character to write.
	 *@param  numChars    The number of characters to write.
	 */
	private final void privateWrite(int lineLength, char[] buffer, int startPos, int numChars) throws IOException
	{
		// The line position is checked before writing so a full line gets its separator before
		// more chars are added.
		if( m_lpos > lineLength )
        {
            writeSeparator();
        }

		final Writer os = out;
		final char[] ch = buffer;
		int startPos2 = 0;

		// Fills the current line up to lineLength, writes a separator, then continues on the next
		// line with the rest.
		while( startPos2 < numChars )
		{
            int available_chars = lineLength - m_lpos;
			int remaining_chars = numChars - startPos2;
			
			// Strictly greater, so a chunk that exactly fills the line also gets a separator at
			// once.
			if( available_chars > remaining_chars )
			{
				os.write(ch, startPos + startPos2, remaining_chars);
				startPos2 += remaining_chars;
				m_lpos += remaining_chars;
			}
			else
			{
				os.write(ch, startPos + startPos2, available_chars);
				writeSeparator();
				startPos2 += available_chars;
			}
		}
	}


	/**
	 *  This method writes the char[] buffer to the output stream, with line
	 *  breaks if a positive line length was given.
	 *
	 *@param  buffer  The char[] buffer to write.
	 *@param  startPos    The offset of the first character to write.
	 *@param  numChars    The number of characters to write.
	 */
	private final void privateWrite(char[] buffer, int startPos, int numChars) throws IOException
	{
		if ( m_llen > 0 )
		{
            privateWrite(m_llen, buffer, startPos, numChars);
        }
        else
        {
            out.write(buffer, startPos, numChars);
            // Counted even without line breaks; only used when m_llen > 0.
            m_lpos += numChars;	
        }
	}


	/**
	 * This method outputs the full 3 buffered bytes in m_inBuffer to the
	 * output stream, under the assumption that the output buffer has been
	 * prepared to accept 4 bytes.
	 */
	private final void sendBuffer() throws IOException
	{
		// Encodes only when exactly 3 bytes are held; fewer stay pending.
		if ( m_inPos >= 3 )
		{
			Base64Core.encodeStep(m_inBuffer, m_outBuffer, 0, 0);
			privateWrite(m_outBuffer, 0, 4);

			// reset buffer
			m_inPos = 0;
		} 	
	}


	// -- Java 1.x overridden methods. ---------------------------->


	/**
	 *  Writes a single byte to the output stream. Output is only produced once
	 *  three bytes have been collected; finish() or close() write a partially
	 *  filled buffer.
	 *
	 *@param  b                The byte to write.
	 *@exception  IOException  If an I/O error occurs.
	 */
	public void write(int b) throws IOException
	{
		// The first call clears a full buffer left over, so the store below never runs past index
		// 2.
		sendBuffer();

		// fill the internal buffer
		m_inBuffer[m_inPos++] = (byte)b;

		sendBuffer();
	}


	/**
	 *  Writes all bytes of the array.
	 *
	 *@param  b                The bytes to write.
	 *@exception  IOException  If an I/O error occurs.
	 */
	public void write(byte[] b) throws IOException
	{
		write(b, 0, b.length);
	}


	/**
	 *  Writes a fragment of an array of bytes. Pending bytes are completed
	 *  first, then whole 3-byte groups are encoded and the remaining bytes are
	 *  kept for the next call.
	 *
	 *@param  b                The bytes to write.
	 *@param  startIndex       The offset of the first byte to write.
	 *@param  len              The number of bytes to write.
	 *@exception  IOException  If an I/O error occurs.
	 */
	public void write(byte[] b, int startIndex, int len) throws IOException
	{
		if (len > 0)
		{
			int localOutPos;
			int remaining_chars = 0;
			int element_c = 0;

			// complete the bytes still pending in the internal buffer first, so
			// that the loop below always starts on a 3-byte group boundary.
			for (element_c = 0; m_inPos > 0 && element_c < len; element_c++)
			{
				write(b[startIndex + element_c]);
			}

			localOutPos = 0;

			while (element_c + 3 <= len)
			{
                // If the output array buffer is full, dump it to the output stream.
                if ((localOutPos + 4) > m_outBuffer.length)
                {
                    privateWrite(m_outBuffer, 0, localOutPos);
                    localOutPos = 0;
                }

				// Encode the bytes in the buffer.
				Base64Core.encodeStep(b, m_outBuffer, startIndex + element_c, localOutPos);
				localOutPos += 4;
				element_c += 3;
			}

			if (localOutPos > 0)
			{
				privateWrite(m_outBuffer, 0, localOutPos);
			}

			remaining_chars = len - element_c;

			// copy in the unused bytes to be used in the next call (in the unfilled input)
			if (remaining_chars > 0)
			{
				// At most 2 bytes are left over, since the loop above takes every full group.
				System.arraycopy(b, startIndex + element_c, m_inBuffer, 0, remaining_chars);
				m_inPos = remaining_chars;
			}
		}
	}


	/**
	 *  Flushes the underlying Writer. Bytes that do not yet form a full 3-byte
	 *  group stay buffered.
	 *
	 *@exception  IOException  If an I/O error occurs.
	 */
	public void flush() throws IOException
	{
		// m_inPos never stays at 3, because sendBuffer runs after every stored byte, so this just
		// flushes the Writer.
		if (m_inPos >= 3)
		{
			finish();
		}
		else
		{
			out.flush();
		}
	}


	/**
	 * Writes the pending 1 or 2 bytes zero-filled and with no '=' padding, then flushes the
	 * Writer; later writes start a new group.
	 */
	public void finish() throws IOException
	{
		if (m_inPos > 0)
		{
			for (int j = m_inPos; j < 3; j++)
			{
				m_inBuffer[j] = 0;	                        // erase any data remaining from previous sessions
			}

			Base64Core.encodeStep(m_inBuffer, m_outBuffer, 0, 0);
			// Since m_inPos can ONLY be 0, 1, or 2 (since sendBuffer() flushes the
			// buffer when it reaches 3), then calculate the number of output bytes
			int localOutPos = (m_inPos * 4 + 2) / 3;
			privateWrite(m_outBuffer, 0, localOutPos);

			m_inPos = 0;
		}

		out.flush();
	}


	public void close() throws IOException
	{
		// If there are pending bytes to be flushed due to lookahead, finish the
		// padding (bits==0) and flush to the next layer:
		try
		{
			// A failure while finishing is reported to the caller after the Writer is closed.
			finish();
		}
		finally
		{
			if (m_closeOnClose)
			{
				out.close();
			}
		}
	}


}
