package com.melsanor.io;

import com.melsanor.util.Messages;
import com.melsanor.util.TempFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

/**
 * Keeps DataSerializable objects in a temp file. Each object's start offset is remembered in
 * offsets, keyed by the object itself.
 */
public class MeshCache2 {

	/**
	 * Hashtable of cache data offsets, keyed on the cached object.
	 */
	protected Hashtable offsets;

	/**
	 * Temp file in which the mesh data is cached.
	 */
	private CacheFile dataFile;

	/**
	 * Directory temporary file is stored in.
	 */
	private String directory;

	/**
	 * Temporary file name prefix.
	 */
	private String filePrefix;

	/**
	 * Cache temporary file.
	 */
	private File cacheFile;

	/**
	 * Offset in the dataFile following the last mesh data entry.
	 */
	private long endOffset;

	/**
	 * Current position in the dataFile.
	 */
	private long currentOffset = -1;

	/**
	 * Construct a mesh cache.
	 * 
	 * @param directory
	 *            directory to write the temp CMF cache file
	 * @param filePrefix
	 *            the file prefix for cache files
	 */
	public MeshCache2(final String directory, final String filePrefix) {
		if ((directory == null) || (filePrefix == null)) {
			throw new IllegalArgumentException();
		}
		this.directory = directory;
		this.filePrefix = filePrefix;
		this.endOffset = 0;
		this.offsets = new Hashtable();
		createCacheFile();
	}

	/**
	 * Create cache temp file.
	 */
	private void createCacheFile() {

		try {
			int retryCount = 5; // can retry unique file creation 5 times.

			// At most six names are tried, since the count is checked only after a name is found
			// to exist. If all six exist, the last one is opened anyway.
			do {
				// directory and filePrefix are joined directly, so directory must end with a
				// separator.
				String filename = directory + filePrefix
						+ Integer.toHexString(new Random().nextInt());

				this.cacheFile = new File(filename);
			} while (cacheFile.exists() && retryCount-- > 0);
			// On failure only a message is logged, and dataFile stays null.
			this.dataFile = new CacheFile(cacheFile);
		} catch (Exception e) {
			Messages.error("Failed to create mesh cache file.", e);
		}

		// If files are not getting cleaned up in the normal way, this will take
		// care of them.
		if (directory != null) {
			deleteStaleFiles();
		}
	}

	/**
	 * Delete the files in the cache directory that start with the cache file
	 * prefix.
	 */
	private void deleteStaleFiles() {

		try {
			File cfdDir = new File(this.directory);
			String files[] = cfdDir.list();
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].startsWith(filePrefix)) {
					File curFile = new File(cfdDir.getAbsolutePath()
							+ File.separator + files[i]);
					// Only regular files are deleted; a failed delete is ignored.
					if (curFile.isFile()) {
						curFile.delete();
					}
				}
			}
		} catch (Exception e) {
			Messages.msg("Exception while clearing dirty files.", e);
		}
	}

	/**
	 * Retrieve the system temp directory to use for the CMF cache file.
	 * 
	 * @return temp file directory, or null if none is available
	 */
	public static String getTempDirectory() {
		String temp = null;

		try {
			temp = TempFileUtil.setupTempDir();

			// An empty directory string is treated as no temp directory.
			if ((temp != null) && (temp.equals(""))) {
				temp = null;
			}
		} catch (Exception e) {
			Messages.error("Failed to initialize the mesh cache temp dir.", e);
		}

		return temp;
	}

	/**
	 * Close and delete the cache file.
	 */
	public void dispose() {
		if (this.cacheFile != null) {
			try {
				this.dataFile.close();
				this.dataFile = null;
				this.cacheFile.delete();
				this.cacheFile = null;
			} catch (Exception e) {
				Messages.error("Failed to delete cmf cache files.", e);
			}
		}
	}

	/**
	 * Attempts to read a DataSerializable entry.
	 * 
	 * @param resource
	 *            cached object to read into
	 * @throws IOException
	 *             thrown if cannot read the data for some reason
	 */
	public synchronized void readEntry(final DataSerializable resource)
			throws IOException {

		Long dataOffset = (Long) this.offsets.get(resource);

		if (dataOffset != null) {
			// Remembered so that writeEntry can put the file pointer back after writing.
			this.currentOffset = dataOffset.longValue();
			this.dataFile.seek(this.currentOffset);
			// An object with no cached entry is left unchanged.
			resource.readFrom(this.dataFile);
		}
	}

	/**
	 * Write a DataSerializable object.
	 * 
	 * @param resource
	 *            object to write
	 * @throws IOException
	 *             if cannot write to the cache file.
	 */
	public synchronized void writeEntry(final DataSerializable resource)
			throws IOException {

		Long dataOffset = (Long) this.offsets.get(resource);

		// If data is already cached for this object, write to the existing offset.
		CacheFile cache = this.dataFile;
		if (dataOffset != null) {
			// An in-place rewrite must not be longer than the entry's first write, because the
			// next entry starts right after it.
			cache.seek(dataOffset.longValue());
			resource.writeTo(cache);
		} else {
			// Otherwise, write the resource to the end of the cache.
			cache.seek(this.endOffset);

			// Write the resource data.
			resource.writeTo(cache);

			// Save the offset of the entry for updating/reading later.
			this.offsets.put(resource, new Long(this.endOffset));
			// The next new entry starts where this one ended.
			this.endOffset = cache.getFilePointer();
		}

		// Reset the file pointer if we have read a cache entry.
		if (this.currentOffset >= 0) {
			// Goes back to the start of the last read entry, not to where that read stopped.
			cache.seek(this.currentOffset);
		}
	}

}
