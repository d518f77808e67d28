package com.melsanor.io;

/**
 *  This class contains Base64 helper methods used by the encoder and decoder
 *  classes.
 */
public class Base64Core
{

	/**
	 *  The default size of the internal streaming buffers.
	 */
	public final static int DEFAULT_BUFFER_SIZE = 512;


	/**
	 *  A special constant to signify that Base64Encoder must not output a line
	 *  separator sequence.
	 */
	public final static int NO_LINE_BREAKS = -1;


	/**
	 *  A special constant for the value map that signifies input characters that
	 *  should be ignored (whitespace, etc).
	 */
	public final static int IGNORE = -1;


	/**
	 *  A special constant for the value map that signifies the Base64 padding
	 *  character '='.
	 */
	public final static int PAD = -2;


	/**
	 *  The Base64 encoding pad character.
	 */
	public final static char PAD_CHARACTER = '=';


	/**
	 *  A lookup table that maps Base64 indices to the corresponding characters.
	 *  ([A-Z][a-z][0-9][+/])
	 */
	public final static char[] VALUE_TO_CHAR = new char[64];

	/**
	 *  A lookup table that maps Base64 characters to the corresponding indices.
	 *  The above two tables are used by the encoder and decoder.
	 */
	public final static int[] CHAR_TO_VALUE = new int[256];


	/**
	 * Builds both lookup tables once; CHAR_TO_VALUE must be filled after VALUE_TO_CHAR because it
	 * is derived from it.
	 */
	static
	{
		int i;

		// Initialize the value-to-char map:
		for (i = 0; i <= 25; i++)
		{
			VALUE_TO_CHAR[i] = (char)('A' + i);
		}

		for (i = 0; i <= 25; i++)
		{
			VALUE_TO_CHAR[i + 26] = (char)('a' + i);
		}

		for (i = 0; i <= 9; i++)
		{
			VALUE_TO_CHAR[i + 52] = (char)('0' + i);
		}

		VALUE_TO_CHAR[62] = '+';
		VALUE_TO_CHAR[63] = '/';

		// Initialize the char-to-value map:
		for (i = 0; i < 256; i++)
		{
			// Every char that is not a Base64 digit is marked IGNORE, so decoders skip whitespace
			// and any stray bytes.
			CHAR_TO_VALUE[i] = IGNORE;                          // if no match, ignore character
		}

		for (i = 0; i < 64; i++)
		{
			// Inverts VALUE_TO_CHAR, e.g. 'A' maps to 0 and '/' maps to 63.
			CHAR_TO_VALUE[VALUE_TO_CHAR[i]] = i;
		}

		// '=' gets its own marker, distinct from IGNORE, though both decoders skip it the same
		// way.
		CHAR_TO_VALUE[PAD_CHARACTER] = PAD;

	}


	/**
	 *  The platform line separator, taken from the "line.separator" system
	 *  property.
	 */
	public final static String LINE_SEPARATOR = System.getProperty("line.separator");


	/**
	 *  The line separator encoded as bytes in the platform default character set.
	 */
	public final static byte[] SEPARATOR_BYTES = LINE_SEPARATOR.getBytes();


	/**
	 *  Encodes three bytes of the input array into four Base64 characters,
	 *  stored as bytes in the output array.
	 *
	 *@param  in              The byte array that contains the bytes to encode.
	 *@param  out             An array that receives the four encoded characters.
	 *@param  offsetInputReg  Offset of the first of the three input bytes.
	 *@param  offsetCharReg   Offset where the first encoded character is stored.
	 */
	public final static void encodeStep(byte[] in, byte[] out,
	int offsetInputReg, int offsetCharReg)
	{
		// Combine three bytes to pack into the output registers:
		int combined =
			((in[offsetInputReg + 0] & 0xff) << 16)
			| ((in[offsetInputReg + 1] & 0xff) << 8)
			| (in[offsetInputReg + 2] & 0xff);

		// Transmit the least significant six bits first:
		out[offsetCharReg + 3] = (byte)VALUE_TO_CHAR[combined & 0x3F];
		// Unsigned shift; combined holds at most 24 bits so the sign never matters, and the
		// characters are written last to first.
		combined >>>= 6;

		out[offsetCharReg + 2] = (byte)VALUE_TO_CHAR[combined & 0x3F];
		combined >>>= 6;

		out[offsetCharReg + 1] = (byte)VALUE_TO_CHAR[combined & 0x3F];
		combined >>>= 6;

		out[offsetCharReg] = (byte)VALUE_TO_CHAR[combined & 0x3F];
	}

	/**
	 *  Encodes three bytes of the input array into four Base64 characters.
	 *
	 *@param  in              The byte array that contains the bytes to encode.
	 *@param  out             An array that receives the four encoded characters.
	 *@param  offsetInputReg  Offset of the first of the three input bytes.
	 *@param  offsetCharReg   Offset where the first encoded character is stored.
	 */
	public final static void encodeStep(byte[] in, char[] out,
	int offsetInputReg, int offsetCharReg)
	{
		// Combine three bytes to pack into the output registers:
		int combined =
			((in[offsetInputReg + 0] & 0xff) << 16)
			| ((in[offsetInputReg + 1] & 0xff) << 8)
			| (in[offsetInputReg + 2] & 0xff);

		// Transmit the least significant six bits first:
		out[offsetCharReg + 3] = VALUE_TO_CHAR[combined & 0x3F];
		combined >>>= 6;

		out[offsetCharReg + 2] = VALUE_TO_CHAR[combined & 0x3F];
		combined >>>= 6;

		out[offsetCharReg + 1] = VALUE_TO_CHAR[combined & 0x3F];
		combined >>>= 6;

		out[offsetCharReg] = VALUE_TO_CHAR[combined & 0x3F];
	}


	/**
	 *  Splits a 24-bit register of four decoded Base64 values into three bytes.
	 *
	 *@param  combined      The combined 24-bit register to decode.
	 *@param  output        The array that receives the three decoded bytes.
	 *@param  offsetOutput  Offset where the first decoded byte is stored.
	 */
	public final static void decodeStep(int combined, byte[] output, int offsetOutput)
	{
		// Writes the low byte last, so the first decoded byte comes from bits 16-23, matching the
		// order encodeStep packs them.
		output[offsetOutput + 2] = (byte)combined;
		combined >>>= 8;

		output[offsetOutput + 1] = (byte)combined;
		combined >>>= 8;

		output[offsetOutput + 0] = (byte)combined;
	}


}
