package com.melsanor.util;

import com.melsanor.io.Base64Core;
import com.melsanor.io.Base64Decoder;
import com.melsanor.io.Base64Encoder;
import com.melsanor.io.Transfer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

/**
 * Base64 encoding and decoding of whole byte arrays, built on the Base64Encoder and
 * Base64Decoder streams. The encoded text ends with the usual '=' padding, so other parties
 * (HTTP "Basic" authorization, DMS key exchange) can read it.
 */
public class Base64
{
	/**
	 * Encodes the data on a single line, with no line breaks. Used for HTTP "Basic"
	 * authorization headers and cookie values, which must not wrap.
	 *
	 * @param data the bytes to encode
	 * @return the Base64 text
	 */
	public static String encode(byte[] data)
	{
		return encode(data, Base64Core.NO_LINE_BREAKS);
	}

	/**
	 * Encodes the data, breaking the text into lines of the given length.
	 *
	 * @param data the bytes to encode
	 * @param lineLength the line length, or -1 (Base64Core.NO_LINE_BREAKS) for a single line
	 * @return the Base64 text
	 */
	public static String encode(byte[] data, int lineLength)
	{
		// The capacity is only a hint: 5 bytes give 8 characters, and line breaks add more.
		StringWriter out = new StringWriter((data.length + 2) / 3 * 4);
		Base64Encoder encoder = new Base64Encoder(out, lineLength);
		try
		{
			encoder.write(data);
			encoder.close();
		}
		catch (IOException e)
		{
			// a StringWriter does not fail
		}
		// The encoder writes no padding: one trailing byte gives two characters, two give three.
		int chars = (data.length * 4 + 2) / 3;
		// When chars % 4 is 0 the loop does not run, so whole groups get no padding.
		for (int i = chars % 4; i > 0 && i < 4; i++)
		{
			out.write(Base64Core.PAD_CHARACTER);
		}
		return out.toString();
	}

	/**
	 * Decodes Base64 text. Line breaks, padding and any other non-Base64 characters are skipped.
	 *
	 * @param text the Base64 text
	 * @return the decoded bytes
	 */
	public static byte[] decode(String text)
	{
		// The capacity is only a hint; the skipped characters make the output smaller.
		ByteArrayOutputStream out = new ByteArrayOutputStream(text.length() * 3 / 4);
		try
		{
			Transfer.copyTo(new Base64Decoder(new StringReader(text)), out,
				new byte[Base64Core.DEFAULT_BUFFER_SIZE]);
		}
		catch (IOException e)
		{
			// a StringReader does not fail
		}
		return out.toByteArray();
	}
}
