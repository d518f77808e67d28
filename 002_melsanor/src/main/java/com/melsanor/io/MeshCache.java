package com.melsanor.io;

import com.melsanor.util.Messages;
import com.melsanor.util.TempFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

/**
 * Mesh cache controller.
 */
public class MeshCache {

   /**
    * This maps Cacheable instances (mesh) to the corresponding
    * stream offset in the cache file.
    */
   protected HashMap offsets;

   /**
    * Stores mesh data.
    */
   private CacheFile storage;

   /**
    * Stores cache file directory, cache file prefix and cache file.
    */
   private String directory;
   private String prefix;
   private File cacheFile;

   /**
    * Stream offset to next free position in the cache file.
    */
   private long offset;

   /**
    * Stream offset of the last loaded mesh.
    */
   private long currentOffset = -1;

   /**
    * Constructs with cache file to use.
    *
    * @param directory cache file directory.
    * @param prefix prefix of cache file name.
    */
   public MeshCache(String directory, String prefix)
   {

      if ((directory == null) || (prefix == null)) {
         throw new IllegalArgumentException();
      }

      this.directory = directory;
      this.prefix = prefix;
      offset = 0;
      offsets = new HashMap();
      // The constructor can return even when file creation failed. An error is only reported, and
      // storage may stay null.
      createCacheFile();
   }

   /**
    * Creates cache file.
    */
   private void createCacheFile()
   {
      try {
         int N = 5;
         // Try random names until one does not exist, giving up after a few extra attempts. The
         // last name is used even if it still exists.
         do {
            // The directory is concatenated directly, so it must already end with a separator.
            String path =
               directory + prefix + Integer.toHexString(new Random().nextInt());
            cacheFile = new File(path);
         } while (cacheFile.exists() && (N-- > 0));
         // Makes sure temp file is removed upon exit
         cacheFile.deleteOnExit();
         storage = new CacheFile(cacheFile);
      }
      catch (Exception e) {
         Messages.error("Failed to create mesh cache file.", e);
      }
      if (directory != null) {
         // This deletes every file in the directory whose name starts with the prefix. The cache
         // file just named is included, and it is not created yet when storage is a CacheFile
         // here.
         clearDirtyFiles();
      }
   }

   /**
    * Clears dirty cache files when MeshCache initializes.
    */
   private void clearDirtyFiles()
   {
      try {
         File dir = new File(directory);
         String[] files = dir.list();
         for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].startsWith(prefix)) {
               File f = new File(dir.getAbsolutePath() + File.separator + files[i]);
               if (f.isFile()) {
                  f.delete();
               }
            }
         }
      }
      catch (Exception e) {
         Messages.msg("Exception while clearing dirty files.", e);
      }
   }

   /**
    * Initializes mesh cache file temp dir.
    */
   public static String initTempDir()
   {
      String temp = null;
      try {
         temp = TempFileUtil.setupTempDir();
         // Callers get null rather than an empty string when no temp dir is usable.
         if (temp != null && temp.equals("")) {
            temp = null;
         }
      }
      catch (Exception e) {
         Messages.error("Failed to initialize the mesh cache temp dir.", e);
      }
      return temp;
   }

   /**
    * Deletes cache file.
    */
   public void deleteCacheFile()
   {
      if (cacheFile != null) {
         try {
            storage.close();
            storage = null;
            cacheFile.delete();
            cacheFile = null;
         }
         catch (Exception e) {
            Messages.error("Failed to delete cmf cache files.", e);
         }
      }
   }

   /**
    * Loads mesh data from cache file.
    *
    * @param mesh Mesh to be loaded from cache file.
    */
   public void load(Cacheable mesh)
      throws IOException
   {
      Long offset = (Long)offsets.get(mesh);
      if (offset != null) {
         currentOffset = offset.longValue();
         // Remember the offset of the most recent load.
         storage.seek(currentOffset);
         mesh.load(storage);
      }
   }

   /**
    * Stores mesh data in cache file.
    *
    * @param mesh Mesh to be cached.
    */
   public void save(Cacheable mesh)
      throws IOException
   {
      Long off = (Long)offsets.get(mesh);
      CacheFile out = storage;
      if (off != null) {
         // Overwrite the mesh at its known offset
         out.seek(off.longValue());
         mesh.save(out);
      } else {
         // New meshes are appended at the end of the file. The next free offset is taken from the
         // file position after the save.
         out.seek(offset);
         mesh.save(out);
         offsets.put(mesh, new Long(offset));
         offset = out.position();
      }
   }
}
