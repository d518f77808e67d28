/*
 * Decodes a symbol library header of six fixed-length text fields and looks up the symbols stored
 * in an OLE container. read takes 260 bytes per field, except 1024 bytes for the comments, which
 * is 2324 bytes in all. The symbol table is built lazily by the first call to getSymbols,
 * getProperties or getProperty. That build looks at each storage child that has a SymbolInfo
 * stream and pairs its parsed SymbolDesc with the storage property.
 */
package com.melsanor.jvueserver;

import com.melsanor.core.Property;
import com.melsanor.io.InvertedDataInputStream;
import com.melsanor.jvueserver.ole.OleInputStream;
import com.melsanor.jvueserver.ole.OleProperty;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Decribe a symbol library
 * 
 * @see com.melsanor.core.Property
 */
class SymbolLibraryDesc {
	private static final int NameMaxLength = 260;
	private static final int CommentsLength = 1024;
	private static final int MaxStringSize = SymbolManager.MaxStringSize;
	public static final String SymbolInfo = "SymbolInfo";
	public static final String SymbolIcon = "BitmapBits";
	public static final String SymbolMetafile = "MetafileBits";
	public static final String SymbolFile = "FileCopy";
	//order of properties in the symbol library
	private static final String[] properties = { "Name", "Description",
			"CSI_DocAuthor", "Keywords", "Comments", "ShortName" };
	private final String[] data = { "No name", "", "", "", "", "" };
	/**
	 * Stays null until the first lookup, then maps each trimmed symbol name to its SymbolEntry.
	 * Hashtable enumeration order is unspecified, so returned arrays need not follow storage
	 * order.
	 */
	private Hashtable symbols = null;

	public SymbolLibraryDesc() {
		// do nothing
	}
	

	/**
	 * Returns the internal array itself, so writes by callers change this description.
	 */
	public String[] getStrings() {
		return data;
	}


	public String getLibName() {
		return data[0];
	}

	public String getDescription() {
		return data[1];
	}


	public String getAuthors() {
		return data[2];
	}


	public String getKeywords() {
		return data[3];
	}


	public String getComments() {
		return data[4];
	}


	public String getShortName() {
		return data[5];
	}

 
	public Property getProperty() {
		Property[] props = new Property[6];
		for (int k = 0; k < data.length; k++)
			props[k] = new Property(properties[k], data[k]);
		return new Property("SymbolLibrary", props);
	}


	public Property[] getSymbols(OleInputStream in) throws IOException {
		if (symbols == null)
			readSymbols(in);
		if (symbols == null)
			return null;
		Property[] props = new Property[symbols.size()];
		//create symbol list
		Enumeration e0 = symbols.elements();
		// Each slot takes one enumeration step, and props has exactly symbols.size() slots.
		for (int k = 0; k < props.length; k++) {
			SymbolEntry symbol = (SymbolEntry) e0.nextElement();
			props[k] = symbol.getDescription().getProperty();
		}
		return props;
	}


	public OleProperty[] getProperties(OleInputStream in) throws IOException {
		if (symbols == null)
			readSymbols(in);
		OleProperty[] props = new OleProperty[symbols.size()];
		Enumeration e0 = symbols.elements();
		for (int k = 0; k < props.length; k++) {
			SymbolEntry symbol = (SymbolEntry) e0.nextElement();
			props[k] = symbol.getProperty();
		}
		return props;
	}

	/**
	 * Get the symbol resource property
	 */
	public OleProperty getProperty(OleInputStream in, String symbolName)
			throws IOException {
		if (symbols == null)
			readSymbols(in);
		SymbolEntry e = (SymbolEntry) symbols.get(symbolName);
		if (e != null)
			return e.getProperty();
		return null;
	}

 
	private void readSymbols(OleInputStream in) throws IOException {
		symbols = new Hashtable();
		OleProperty[] props = in.getProperties();
		for (int k = 0; k < props.length; k++) {
			// Only storage children can hold a symbol; plain streams are skipped, as are storages
			// without a SymbolInfo stream.
			if (props[k].isStorage() == false)
				continue;
			SymbolDesc sd = new SymbolDesc();
			OleProperty p = in.getProperty(props[k], SymbolInfo);
			if (p != null) {
				sd.read(in.getPropertyInputStream(p));
				// Keys come from the name read out of the info stream. If two storages share a
				// name, the later one replaces the earlier one.
				symbols.put(sd.getSymbolName(), new SymbolEntry(sd, props[k]));
			}
		}
	}

	/**
	 * Read data
	 */

	public void read(InputStream in) throws IOException {
		read(new InvertedDataInputStream(in));
	}


	public void read(InvertedDataInputStream in) throws IOException {
		int length;
		// Drops any cached table, so the next lookup rebuilds it from the container.
		symbols = null;
		// The buffer is reused for every field and must hold at least CommentsLength bytes, or
		// readNBytes throws.
		byte[] b = new byte[MaxStringSize];
		for (int k = 0; k < data.length; k++) {
			length = NameMaxLength;
			if (k == 4)
				length = CommentsLength;
			int read = in.readNBytes(b, 0, length);
			if (read != length)
				throw new IOException("Expected " + length + " byes, got "
						+ read + ".");
			data[k] = new String(b, 0, length).trim();
		}
	}

	
	/**
	 * Pairs a parsed symbol description with the OLE storage property it was read from, so a
	 * lookup by name can return the storage.
	 */
	private class SymbolEntry {
		private SymbolDesc description;
		private OleProperty property;

		public SymbolEntry(SymbolDesc description, OleProperty property) {
			this.description = description;
			this.property = property;
		}


		public OleProperty getProperty() {
			return property;
		}


		public SymbolDesc getDescription() {
			return description;
		}

	}
}
