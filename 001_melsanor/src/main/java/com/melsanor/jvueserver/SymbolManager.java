package com.melsanor.jvueserver;

import com.melsanor.core.Property;
import com.melsanor.core.VueRemoteException;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.jvueserver.ole.OleInputStream;
import com.melsanor.jvueserver.ole.OleProperty;
import com.melsanor.jvueserver.util.JVueSettings;
import com.melsanor.wmf.DIBFileHeader;
import com.melsanor.wmf.WMFPlaceableHeader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Data model for all symbol libraries in the Symbol directory.
 *
 */
class SymbolManager implements FilenameFilter
  {
	/** name of symbol library version string namespace */
	public static final String CSILIbInfo = "CSILibInfo";

	/** name of symbol library name namespace */
	public static final String LibraryName = "LibraryName";

	/** symbol library version that is supported */
	public static final String LibVersion = "CSI Symbol Library, Version 1.0";

	/** max length of a longer name */
	static final int NameMaxLength = 260;

	/** max comments length */
	static final int CommentsLength = 1024;

	/** max string size */
	static final int MaxStringSize = Math.max(NameMaxLength, CommentsLength);

	/** directory containing all symbol libraries */
	private File m_directory = null;

	/** map of available libraries */
	private Hashtable m_libraries = null;
	/**
	 * Both maps are keyed by the .smb file name inside the symbol directory and hold the library
	 * name and the modification time recorded when that file was last read.
	 */
	private Hashtable m_localFileToLibName = null;
	private Hashtable m_localFileToModTime = null;

	/** flag for bitmap to metafile conversion (currently unused) */
	private static final boolean USE_BITMAP_TO_WMF_CONVERSION = false;

	/**
	 Constructs a symbol manager object.  This version of the object only
	 supports reading symbol libraries that are in the symbol library
	 directory.
	 */
	SymbolManager(String symblDir)
	  {
		m_directory = new File(symblDir);
		// Fails at construction, so a missing or unreadable symbol directory is reported before
		// any library is read.
		if (m_directory.exists() == false || m_directory.isDirectory() == false ||
			m_directory.canRead() == false)
		  {
			throw new IllegalArgumentException("Unable to access Symbol dir " +
											   symblDir);
		  }
	  }

	/**
	 Returns the logger for markup manager objects.
	 @return the logger for markup manager objects.
	 */
	static JVueLogger getLogger()
	  {
		return (MarkupManager.getLogger());
	  }

	/**
	 * A file is re-read when it was never recorded or its modification time is later than the
	 * recorded one; an equal or older time keeps the loaded library.
	 */
	void updateLibraries()
	  {
		if (m_libraries == null)
		  {
			// First use loads every file and records its time, so the loop below then finds them
			// all up to date.
			createLibraries();
		  }
		String[] symblNames = m_directory.list(this);

		for (int i = 0; i < symblNames.length; i++)
		  {
			Long savedLMod =
				(Long)m_localFileToModTime.get(symblNames[i]);
			File f = new File(m_directory, symblNames[i]);
			boolean rebuildTree = false;
			if (savedLMod != null)
			  {
				long lastModified = f.lastModified();
				if (lastModified > savedLMod.longValue())
				  {
					rebuildTree = true;
				  }
			  }
			else
			  {
				rebuildTree = true;
			  }
			if (rebuildTree)
			  {
				// Re-reading puts fresh entries under the same file and library names, replacing
				// the previous ones.
				createLibrary(symblNames[i]);
			  }
		  }
	  }

	/**
	 * Delete a library
	 */
	boolean deleteLibrary(String libName, boolean delFile)
	  {
		// The library is taken out of the map before its stream is closed, so it is gone even when
		// the close fails and false is returned. The result is true only when a file maps to the
		// library and, with delFile set, that file was deleted.
		if (m_libraries == null)
		  {
			createLibraries();
		  }
		boolean result = false;
		LibraryEntry libEntry =
			(LibraryEntry)m_libraries.remove(libName);
		if (libEntry != null)
		  {
			OleInputStream symbolStream = libEntry.getInputStream();
			try
			  {
				symbolStream.close();
			  }
			catch (IOException e)
			  {
				getLogger().error("Can not delete symbol library:" + libName);
				return false;
			  }
			// Reverse lookup from library name to file name; only the first matching file is
			// unmapped.
			Enumeration e = m_localFileToLibName.keys();
			String localFileName = null;
			for (; e.hasMoreElements(); )
			  {
				localFileName = (String)e.nextElement();
				String mappedLibName = (String)m_localFileToLibName.get(localFileName);
				if (mappedLibName.equals(libName))
				  {
					m_localFileToLibName.remove(localFileName);
					m_localFileToModTime.remove(localFileName);
					if (delFile)
					  {
						File oldSymLibFile = new File(m_directory, localFileName);
						result = oldSymLibFile.delete();
					  }
					else
					  {
						result = true;
					  }
					break;
				  }
			  }
		  }
		return result;
	  }

	/**
	 Constructs all of the library trees.
	 */
	private void createLibraries()
	  {
		// The three maps are recreated together so they stay in step; a file that fails to load
		// leaves no entry in any of them.
		m_libraries = new Hashtable();
		m_localFileToModTime = new Hashtable();
		m_localFileToLibName = new Hashtable();
		String[] symblNames = m_directory.list(this);
		for (int i = 0; i < symblNames.length; i++)
		  {
			createLibrary(symblNames[i]);
		  }
	  }

	/**
	 * Any failure is logged and the file is skipped. The stream is closed only on that path,
	 * because on success the LibraryEntry keeps it open for later symbol reads.
	 */
	private void createLibrary(String libFileName)
	  {
		OleInputStream symbolStream = null;
		try
		  {
			File f = new File(m_directory, libFileName);
			symbolStream = getLibStream(f);
			SymbolLibraryDesc desc = getLibraryDesc(symbolStream);
			String libName = desc.getLibName();
			if (symbolStream == null || desc == null ||
				libName == null)
			  {
				getLogger().error(
					"SymbolManager: Library " +
					libFileName + "contains invalid data, skipping it.");
			  }
			else
			  {
				// XXX: why does module differentiate between local file
				// name (name of toplevel directory or root) and library name?
				m_localFileToLibName.put(libFileName, libName);
				// Keep track of local file name and last modified
				// time for up-to-date checking.
				m_localFileToModTime.put(libFileName,
										 new Long(f.lastModified()));
				m_libraries.put(libName, new LibraryEntry(desc, symbolStream));
			  }
		  }
		catch (Throwable t)
		  {
			getLogger().error(
				"SymbolManager: Exception while getting library data for(" +
				libFileName + ")", t);
			if (symbolStream != null)
			  {
				try
				  {
					symbolStream.close();
				  }
				catch (IOException e)
				  {
				  }
			  }
		  }
	  }

	/**
	 * Closes the file stream when the OLE wrapper cannot be built, since nothing else owns it
	 * then; on success the returned stream owns it.
	 */
	private OleInputStream getLibStream(File f)
		throws IOException
	  {
		FileInputStream in = new FileInputStream(f);
		OleInputStream symbolStream = null;
		try
		  {
			symbolStream = new OleInputStream(in);
		  }
		finally
		  {
			if (symbolStream == null)
			  {
				in.close();
			  }
		  }
		return (symbolStream);
	  }

	/**
	 * The CSILibInfo bytes are decoded with the platform default charset and must equal LibVersion
	 * exactly, otherwise the library is rejected with an IOException. A null stream gives a null
	 * description.
	 */
	private SymbolLibraryDesc getLibraryDesc(OleInputStream symbolStream)
		throws IOException
	  {
		SymbolLibraryDesc desc = null;
		if (symbolStream != null)
		  {
			byte[] bytes = getSymbolPropertyData(symbolStream, CSILIbInfo);
			String version = new String(bytes);
			if (!version.equals(LibVersion))
			  {
				throw new IOException("Inavalid library version :" + version);
			  }
			InputStream in =
				getSymbolPropertyStream(symbolStream, LibraryName);
			desc = new SymbolLibraryDesc();
			desc.read(in);
		  }
		return (desc);
	  }

	/**
	 Returns the symbol property data from the given property node.
	 @param  symbolStream  OLE Input Stream that contains the symbol property.
	 @param  propName  <code>String</code> name of the property to be retrieved.
	 @return   Array of bytes containing the property data.
	 @exception  IOException  If the property could not be read.
	 */
	private byte[] getSymbolPropertyData(OleInputStream symbolStream,
										 String propName)
		throws IOException
	  {
		return (getSymbolPropertyData(symbolStream,
									  symbolStream.getRootProperty(), propName));
	  }

	/**
	 Returns the symbol property data from the given property node.
	 @param  stream      <code>OleInputStream</code> containing the property.
	 @param  root        <code>OleProperty</code> node the property is looked
	 up under.
	 @param  propName    <code>String</code> name of the property to be
	 retrieved.
	 @return   Array of bytes containing the property data.
	 @exception  IOException  If the property could not be read.
	 */
	private byte[] getSymbolPropertyData(OleInputStream stream, OleProperty root,
										 String propName)
		throws IOException
	  {
		return (getSymbolPropertyData(stream, stream.getProperty(root, propName)));
	  }

	/**
	 Returns the symbol property data from the given property.
	 @param  stream    <code>OleInputStream</code> containing the property.
	 @param  property  <code>OleProperty</code> property containing the
	 symbol property data.
	 @return   Array of bytes containing the property data.
	 @exception  IOException  If the property could not be read.
	 */
	private byte[] getSymbolPropertyData(OleInputStream stream, OleProperty property)
		throws IOException
	  {
		// Reads exactly property.getSize() bytes, looping because read may return fewer than
		// asked; an end of stream before that throws.
		InputStream propStream = stream.getPropertyInputStream(property);
		byte[] outbytes = new byte[property.getSize()];
		int readlen = 0;
		int readstart = 0;
		while (readstart < outbytes.length)
		  {
			readlen = propStream.read(outbytes, readstart,
									  outbytes.length - readstart);
			if (readlen > 0)
			  {
				readstart += readlen;
			  }
			else if (readlen < 0)
			  {
				throw new IOException("Invalid stream, read " + readstart +
									  " bytes, while asking " + outbytes.length);
			  }
		  }
		return outbytes;

	  }

	/**
	 Returns the symbol property input stream from the given property node.
	 @param  symbolStream  The input stream.
	 @param  propName      Name of the property.
	 @return   Input stream of the property data.
	 @exception  IOException  If the property cannot be read.
	 */
	private final InputStream getSymbolPropertyStream(OleInputStream symbolStream,
													  String propName)
		throws IOException
	  {
		return (getSymbolPropertyStream(symbolStream,
										symbolStream.getRootProperty(), propName));
	  }

	/**
	 Returns the symbol property input stream from the given property node.
	 @param  stream    The input stream.
	 @param  root      Root property.
	 @param  propName  Name of the property.
	 @return   Input stream of the property data.
	 @exception  IOException  If the property cannot be read.
	 */
	private final InputStream getSymbolPropertyStream(OleInputStream stream,
													  OleProperty root,
													  String propName)
		throws IOException
	  {
		return (stream.getPropertyInputStream(stream.getProperty(root, propName)));
	  }

	/**
	 Implements the <code>FilenameFilter</code> interface in order to filter
	 for .smb files in the symbol library directory.
	 @return  <code>true</code> if the file's name ends with .smb.
	 Returns <code>false</code> if it doesn't.
	 */
	public boolean accept(File dir, String name)
	  {
		return name.endsWith(".smb");
	  }

	/**
	 * Builds one SymbolLibrary property per loaded library, with the library's strings as values
	 * and its symbols as children. An IOException from any one library aborts the whole call.
	 */
	Property[] getLibraries()
		throws VueRemoteException
	  {
		if (m_libraries == null)
		  {
			createLibraries();
		  }
		Property[] libs = new Property[m_libraries.size()];
		Enumeration elemEnum = m_libraries.elements();
		for (int ii = 0; ii < libs.length; ii++)
		  {
			LibraryEntry libe = (LibraryEntry)elemEnum.nextElement();
			Property[] symbols = null;
			try
			  {
				symbols = libe.getDescription().getSymbols(libe.getInputStream());
			  }
			catch (IOException e)
			  {
				throw new VueRemoteException(
					"Exception while processing symbols in library " +
					libe.getDescription().getLibName(), e);
			  }
			libs[ii] = new Property("SymbolLibrary",
									libe.getDescription().getStrings(),
									symbols);
		  }
		return libs;
	  }

	private byte[][] getPropertyObjects(OleInputStream stream, OleProperty[]
										props, String propName)
		throws IOException
	  {
		// No symbol properties gives null rather than an empty array.
		if (props == null)
		  {
			return null;
		  }
		// One entry per symbol property, in the order the description returns them.
		byte[][] objs = new byte[props.length][];
		for (int ii = 0; ii < props.length; ii++)
		  {
			objs[ii] = getSymbolPropertyData(stream, props[ii], propName);
		  }
		return objs;
	  }

	/**
	 Returns the named property for all symbols in the library.
	 @return Array with the property data of each symbol, or null.
	 */
	public Object getPropertyObjects(LibraryEntry lEntry, String propName)
		throws VueRemoteException
	  {
		OleInputStream stream = lEntry.getInputStream();
		SymbolLibraryDesc desc = lEntry.getDescription();
		try
		  {
			return getPropertyObjects(stream, desc.getProperties(stream), propName);
		  }
		catch (IOException ex)
		  {
			throw new VueRemoteException("Error in getPropertyObjects()", ex);
		  }
	  }

	private byte[] convertBitmapToMetafile(byte[] bmpData)
		throws IOException
	  {
		ByteArrayInputStream bais = new ByteArrayInputStream(bmpData);
		ConvertedInputStream cis = new ConvertedInputStream(bais);
		DIBFileHeader dibFH = new DIBFileHeader();
		dibFH.read(cis);
		throw new IOException(
			"Bitmap to metafile conversion not supported yet");
	  }

	/**
	 * Placeable metafile data is returned without its placeable header. Anything that fails to
	 * parse as that header is treated as native format and converted by the document.
	 */
	private byte[] convertDataToMetafile
		(Document doc, byte[] outbytes)
		throws VueRemoteException
	  {
		ByteArrayInputStream bais = new ByteArrayInputStream(outbytes);
		ConvertedInputStream cis = new ConvertedInputStream(bais);
		boolean isMetafile = false;
		try
		  {

			WMFPlaceableHeader placeHeader = new WMFPlaceableHeader();
			placeHeader.read(cis);
			isMetafile = true;
			// keep only the data following the placeable header
			int ll = cis.available();
			outbytes = java.util.Arrays.copyOfRange(outbytes, outbytes.length - ll, outbytes.length);
		  }
		catch (IOException ex)
		  {
			isMetafile = false;
		  }
		if (!isMetafile)
		  {
			// not a placeable metafile: assume it is native format
			// and convert it
			synchronized (JVueSettings.getJNILock())
			  {
				outbytes = doc.fileConvertToWMF(outbytes);
			  }
		  }
		return outbytes;
	  }

	public OleProperty getProperty(LibraryEntry lEntry, String symbolName,
								   String propName)
		throws IOException
	  {
		OleInputStream stream = lEntry.getInputStream();
		return (stream.getProperty(lEntry.getDescription().getProperty(stream, symbolName), propName));
	  }

	private byte[] getSymbolLibrarySymbolMetafile(Document doc,
												  LibraryEntry lEntry,
												  String symbolName)
		throws IOException
	  {
		// MetafileBits is returned as stored. Only when it is absent is FileCopy read and passed
		// through convertDataToMetafile. A null symbol name, or neither property present, gives
		// null.
		if (symbolName != null)
		  {
			boolean needsConversion = false;
			OleProperty prop = getProperty(lEntry, symbolName, "MetafileBits");
			if (prop == null)
			  {
				needsConversion = true;
				prop = getProperty(lEntry, symbolName, "FileCopy");
			  }
			if (prop != null)
			  {
				byte[] outbytes = getSymbolPropertyData(lEntry.getInputStream(),
														prop);
				if (needsConversion)
				  {
					outbytes = convertDataToMetafile(doc, outbytes);
				  }
				return outbytes;
			  }
		  }
		return null;
	  }

	/**
	 Returns the icons of the library or the metafile bits of one symbol.
	 @param doc    The document used for converting native data.
	 @param path   The property naming the library and the requested object.
	 @return the requested property object, or null
	 */
	public Object getSymbolLibraryObject(Document doc, Property path)
		throws VueRemoteException
	  {
		// The path's value names the library and it must have exactly one child. SymbolIcons gives
		// the BitmapBits of every symbol; SymbolMetafile gives the metafile of the symbol named by
		// the child's value. Any other shape or an unknown library gives null.
		final String libName = path.getValue();
		final Property[] children = path.getChildren();
		if (m_libraries == null)
		  {
			createLibraries();
		  }
		if (libName != null && children != null && children.length == 1)
		  {
			LibraryEntry lEntry = (LibraryEntry)m_libraries.get(libName);
			if (lEntry != null)
			  {
				if ("SymbolIcons".equals(children[0].getName()))
				  {
					return getPropertyObjects(lEntry, "BitmapBits");
				  }
				else if ("SymbolMetafile".equals(children[0].getName()))
				  {
					try
					  {
						return getSymbolLibrarySymbolMetafile(doc, lEntry, children[0].getValue());
					  }
					catch (IOException ex)
					  {
						throw new VueRemoteException(
							"Exception thrown while getting metafile", ex);
					  }
				  }
			  }
		  }
		return null;
	  }

	/**
	 * Pairs a library description with the open OLE stream its symbols are read from. The stream
	 * stays open while the entry is in m_libraries and is closed by deleteLibrary.
	 */
	private class LibraryEntry
	  {
		private SymbolLibraryDesc description;
		private OleInputStream inputStream;

		LibraryEntry(SymbolLibraryDesc desc, OleInputStream stream)
		  {
			if (desc == null || stream == null)
			  {
				throw new IllegalArgumentException("Description and stream MUST " +
												   "be not null");
			  }
			description = desc;
			inputStream = stream;
		  }

		SymbolLibraryDesc getDescription()
		  {
			return description;
		  }

		OleInputStream getInputStream()
		  {
			return inputStream;
		  }
	  }
  }
