/*
 * Holds one symbol's description, decoded from a fixed-layout binary record, and turns it into a
 * nested Property. read fills four 260-byte text records in the order of the properties array,
 * with a flag int and an optional modification int read just before the last record. getProperty
 * then packs the four strings, the flag and the modification value into six child properties under
 * one MarkupSymbol property.
 */
package com.melsanor.jvueserver;

import com.melsanor.core.Property;
import com.melsanor.io.InvertedDataInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Describe a single symbol
 * 
 * @see com.melsanor.core.Property
 */
class SymbolDesc {
	private static final int NameMaxLength = 260;
	//properties order
	private static final String[] properties = { "FilePath", "Name", "Description",
			"GroupName" };
	private final String[] data = { "", "No name", "", "" };
	private boolean meta = false;
	private long modif = 0;

	public SymbolDesc() {
		// do nothing
	}

	public String getFilepath() {
		return data[0];
	}

	public String getSymbolName() {
		return data[1];
	}

	public String getDescription() {
		return data[2];
	}

	public String getGroup() {
		return data[3];
	}

	public boolean isMetafile() {
		return meta;
	}

	public long getLastModified() {
		return modif;
	}

	public Property getProperty() {
		Property[] props = new Property[6];
		for (int k = 0; k < data.length; k++)
			props[k] = new Property(properties[k], data[k]);
		props[4] = new Property("SymbolMetafile", meta + "");
		String lm = modif + "";
		props[5] = new Property("CSI_DocDateLastModified", lm);
		return new Property("MarkupSymbol", props);
	}

	/**
	 * Read symbol data
	 */
	public void read(InputStream in) throws IOException {
		read(new InvertedDataInputStream(in));
	}

	/**
	 * Read symbol data
	 */
	public void read(InvertedDataInputStream in) throws IOException {
		int length = NameMaxLength;
		byte[] b = new byte[length];
		for (int k = 0; k < data.length; k++) {
			// The flag and the optional modification int sit between the description and group
			// records. modif is read only when the stream reports more bytes, so without them it
			// stays 0; otherwise the stored int is scaled by 1000.
			if (k == 3) {
				meta = in.readInt() != 0;
				if (in.available() > 0) {
					modif = in.readInt();
					modif *= 1000;
				}
			}
			length = NameMaxLength;
			int read = in.readNBytes(b, 0, length);
			if (read != length) {
				// A short group record gives an empty group, because read is set to 0. A short
				// record for any earlier field is an error.
				if (k == 3)
					read = 0;
				else
					throw new IOException("Expected " + length + " bytes, got "
							+ read + ".");
			}
			data[k] = new String(b, 0, read).trim();
		}
	}

}
