package com.melsanor.io;

import com.melsanor.util.TempFileUtil;
import com.melsanor.util.Messages;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

/**
 * to cache temporary geometry files.
 */
public class LocalFileCache
{
    /**
     * Maps each cacheable to the file offset where its data starts. Lookups use the cacheable's
     * own equals and hashCode.
     */
    protected Hashtable m_positions;
    private RandomAccessIO m_cacheIO;
    private String m_cacheDir;
    private String m_prefix;
    private File m_cacheFile;
    /**
     * End of the last appended record. Cacheables saved for the first time are written here.
     */
    private long m_cachedPosition;
    /**
     * -1 means no load has happened yet, so save does not move the pointer back afterwards.
     */
    private long m_loadingPosition = -1;

    public LocalFileCache(String cacheDir, String prefix)
    {
        // Both are joined into file names, so null is rejected before anything is created.
        if (cacheDir == null || prefix == null)
        {
            throw new IllegalArgumentException();
        }
        m_cacheDir = cacheDir;
        m_prefix = prefix;
        m_cachedPosition = 0;
        m_positions = new Hashtable();
        createCacheFile();
    }

    /**
     * creates the cache file for this process.<br>
     * tries to find a unique name for the file.<br>
     * then deletes all files with the same prefix
     */
    private void createCacheFile()
    {
        try
        {
            // Up to six names are tried, the first plus five retries. If all of them exist, the
            // last name is used anyway.
            int tries = 5;
            do
            {
                // The directory is joined without a separator, so it must end with one for the
                // file to be placed inside it.
                String cacheFileName = m_cacheDir + m_prefix + Integer.toHexString(new Random().nextInt());
                m_cacheFile = new File(cacheFileName);
            } while (m_cacheFile.exists() && tries-- > 0);

            // Opening in "rw" mode creates the file. A failure is only logged and leaves m_cacheIO
            // null.
            m_cacheIO = new RandomAccessIO(m_cacheFile);
        }
        catch (Exception ex)
        {
            Messages.error("Failed to create mesh cache file.", ex);
        }
        // clear old files
        if (m_cacheDir != null)
        {
            // Every regular file in the directory whose name starts with the prefix is deleted.
            clearDirtyFiles();
        }
    }

    private void clearDirtyFiles()
    {
        try
        {
            File dir = new File(m_cacheDir);
            String[] dirtyList = dir.list();
            // list() returns null when the directory is missing or unreadable. The loop then does
            // nothing.
            for (int i = 0; dirtyList != null && i < dirtyList.length; ++i)
            {
                if (dirtyList[i].startsWith(m_prefix))
                {
                    // found a dirty file.
                    File f = new File(dir.getAbsolutePath() + File.separator + dirtyList[i]);
                    if (f.isFile())
                    {
                        f.delete();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Messages.msg("Exception while clearing dirty files.", ex);
        }
    }

    /**
     * setup the temporary directory.
     *
     * @return the temporary dir, or null if it is empty or could not be set up.
     */
    public static String setupTempDir()
    {
        String tempDir = null;
        try
        {
            tempDir = TempFileUtil.setupTempDir();
            // an empty dir is treated as no dir
            if (tempDir != null && tempDir.equals(""))
            {
                tempDir = null;
            }
        }
        catch (Exception ex)
        {
            Messages.error("Failed to initialize the mesh cache temp dir.", ex);
        }
        return tempDir;
    }

    public void clear()
    {
        // After this runs, m_cacheFile is null, so a second call does nothing.
        if (m_cacheFile != null)
        {
            // delete the file;
            try
            {
                m_cacheIO.close();
                m_cacheIO = null;
                m_cacheFile.delete();
                m_cacheFile = null;
            }
            catch (Exception ex)
            {
                Messages.error("Failed to delete cmf cache files.", ex);
            }
        }
    }

    /**
     * load from the cache.
     *
     * @param cacheable
     *            the cacheable to load.
     */
    public synchronized void load(Cacheable cacheable)
    throws IOException
    {
        // No entry means the cacheable was never saved. Nothing is read and it keeps its current
        // state.
        Long position = (Long) m_positions.get(cacheable);
        if (position != null)
        {
            // save the loading position
            m_loadingPosition = position.longValue();
            m_cacheIO.seek(m_loadingPosition);
            cacheable.load(m_cacheIO);
        }
    }

    /**
     * save cacheable to the cache.<br>
     * the position of the cacheable is saved to a hash table of positions.<br>
     * if it was previously saved it will be saved to the same position.
     *
     * @param cacheable
     *            - the cacheable to save.
     */
    public synchronized void save(Cacheable cacheable)
    throws IOException
    {
        Long position = (Long) m_positions.get(cacheable);
        RandomAccessIO raio = m_cacheIO;
        if (position != null)
        {
            // Rewrites at the old offset. Data longer than before runs into the next record.
            raio.seek(position);
            cacheable.save(raio);
        }
        else
        {
            raio.seek(m_cachedPosition);
            cacheable.save(raio);
            m_positions.put(cacheable, new Long(m_cachedPosition));
            // update the next position to write
            m_cachedPosition = m_cacheIO.getFilePointer();
        }

        // restore the loading position
        if (m_loadingPosition >= 0)
        {
            raio.seek(m_loadingPosition);
        }
    }
}
