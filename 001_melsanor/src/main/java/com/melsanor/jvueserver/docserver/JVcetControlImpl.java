/*
 * Exposes a native document engine to remote callers over RMI: each remote call names a control id
 * that createControl or cloneControl handed out, and most methods forward straight to a native
 * method. Nearly every native method is synchronized on this object, so those calls run one at a
 * time. fileCancelCurrentTask and fileGetPartialResults are not synchronized, so they can run
 * while another call holds the lock. On the Java side, the class records which named context owns
 * each control id, which gives the load count sent to the listener and lets destroyControls work
 * by name. It also records the temporary profile file written for each created control, which
 * destroyControl deletes. Wrapper methods whose names end in C call their native counterpart and
 * gzip the bytes before returning them.
 */
package com.melsanor.jvueserver.docserver;

import com.melsanor.core.BandListData;
import com.melsanor.core.ConvertOptions2D;
import com.melsanor.core.ConvertOptions3D;
import com.melsanor.core.DRCRequest;
import com.melsanor.core.DRCViolation;
import com.melsanor.core.EntityListData;
import com.melsanor.core.MarkupConvertOptions;
import com.melsanor.core.ModelDataRequest;
import com.melsanor.core.PAN_BLOCK;
import com.melsanor.core.PAN_BOOKMARK;
import com.melsanor.core.PAN_CtlCompareFile;
import com.melsanor.core.PAN_CtlEntityHeader;
import com.melsanor.core.PAN_CtlFileInfo;
import com.melsanor.core.PAN_CtlImportFile;
import com.melsanor.core.PAN_CtlLineStyle;
import com.melsanor.core.PAN_CtlMinimumDistance;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_CtlReleaseData;
import com.melsanor.core.PAN_CtlSearchInfo;
import com.melsanor.core.PAN_CtlShowEntity;
import com.melsanor.core.PAN_Format;
import com.melsanor.core.PAN_LAYER;
import com.melsanor.core.PAN_LINK;
import com.melsanor.core.PAN_RESOURCEINFO;
import com.melsanor.core.PAN_Snap;
import com.melsanor.core.PAN_VIEW;
import com.melsanor.core.PAN_VIEWPORT;
import com.melsanor.core.PAN_XREF;
import com.melsanor.core.Pan2DHitInfo;
import com.melsanor.core.RenderOptions;
import com.melsanor.core.SymbolLibraryRequest;
import com.melsanor.core.TaskResults;
import com.melsanor.core.TreeModifier;
import com.melsanor.core.Vec2DMinimumDistance;
import com.melsanor.core.Vec2DShowEntity;
import com.melsanor.core.Vue3DShowEntity;
import com.melsanor.core.VueRemoteException;
import com.melsanor.core.WIN_INIENTRY;
import com.melsanor.io.VueBaOutputStream;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.jvueserver.util.JVueSettings;
import com.melsanor.jvueserver.util.UserProfile;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Native wrapper for iVCET libraries.
 */
public class JVcetControlImpl extends UnicastRemoteObject 
                             implements JVcetControl
{
    /**
     * One logger is shared by every instance; getLogger exposes it to the rest of the package.
     */
    private final static JVueLogger logger
                = JVueLogger.getJVueLogger(JVcetControlImpl.class);
    /**
     * Maps native context ids to VC&E context names.
     */
    private final Map m_vcetContexts = new HashMap();
    /**
     * Maps a control id to the path of the profile file that generateProfileFile wrote for it.
     * Only createControl adds entries, so clones have none here and destroying a clone deletes no
     * file.
     */
    private final Map m_profiles = new HashMap();
    /**
     * Holds a Task per control id while execLengthyTask runs. It is guarded by its own monitor
     * rather than by this object, so the helpers below work even while another thread holds the
     * object lock.
     */
    private final Map m_tasks = new HashMap();
    /**
     * May be null; notifyLoad checks for that before calling it.
     */
    private ControlListener m_listener;
    /**
     * Directory in which generateProfileFile creates the per-control profile files.
     */
    private final String m_userDir;
    private long m_runningReservedID = System.currentTimeMillis();
    /**
     * When non-null, fileRenderC hands this buffer to fileRender, clears it before each render and
     * flips it afterwards to read what was written.
     */
    private ByteBuffer m_byteBuffer = null;
    private VueBaOutputStream m_os = null;
    private static final boolean LENGTHY_TASK_TEST = false;
    /**
     * Constructor
     * 
     * @param listener Listener
     * @param userDir User specific temp file repository
     * @exception RemoteException Indicates RMI
     *            exception.
     */
    public JVcetControlImpl(final ControlListener listener,
                            final String userDir) throws RemoteException
    {
        m_listener = listener;
        m_userDir = userDir;
        try {
            // The native thread is started before this object is registered as the JNI lock. A
            // VueRemoteException from it is wrapped, so the constructor only declares
            // RemoteException.
            startThread();
        } catch (VueRemoteException ex) {
            throw new RemoteException("", ex);
        }
        // Passes this instance to JVueSettings as the JNI lock object; this happens only after
        // startThread succeeded.
        JVueSettings.setJNILock(this);
    }
    static JVueLogger getLogger()
    {
        return logger;
    }
    private void notifyLoad()
    {
        if (m_listener != null) {
            // The load sent is the current number of tracked control ids, which includes clones.
            m_listener.onLoad(getLoad());
        }
    }
    /**
     * Synchronized so the count is read under the same lock as createControl, cloneControl and
     * destroyControl, which change the map.
     */
    public synchronized int getLoad()
    {
        return m_vcetContexts.size();
    }
    public String getHostName() throws RemoteException, VueRemoteException
    {
        final String host = System.getProperty("jvueserver.hostname");
        final String rmiport = System.getProperty("jvueserver.rmiport");
        // Both properties must be set. For example, host "docs1" and port "1099" give
        // "docs1:1099". If either one is missing, the result is null.
        if ((host != null) && (rmiport != null)) {
            return new StringBuffer(host).append(":").append(rmiport).toString();
        } else {
            return null;
        }
    }
    private Task getTask(final long reservedId)
    {
        Task task;
        // Locks on m_tasks, not on this, so the lookup does not wait for a synchronized native
        // call to finish.
        synchronized (m_tasks) {
            task = (Task) m_tasks.get(new Long(reservedId));
        }
        return task;
    }
    private void putTask(final long reservedId, final Object task)
    {
        synchronized (m_tasks) {
            m_tasks.put(new Long(reservedId), task);
        }
    }
    /**
     * Returns the removed task, or null if none was registered for that id.
     */
    private Task removeTask(final long reservedId)
    {
        Task task;
        synchronized (m_tasks) {
            task = (Task) m_tasks.remove(new Long(reservedId));
        }
        return task;
    }    
    /**
     * Cancel current task.
     * 
     * @param controlId Control id
     * @exception RemoteException Indicates RMI
     *            exception.
     * @exception VueRemoteException Indicates VUE
     *            exception.
     */
    public void cancelCurrentTask(long controlId)
       throws RemoteException, VueRemoteException
    {
        // Delegates to a native method that is not synchronized, so a cancel request can reach the
        // engine while another thread holds this object's lock in a synchronized native call.
        fileCancelCurrentTask(controlId);
    }
    public native void fileCancelCurrentTask(long controlId)
            throws RemoteException, VueRemoteException;
    /**
     * Normalises reservedId into an array for the native call. A null stays null, an Object[] is
     * passed on as it is, and any other single object is wrapped: a Long 7 becomes a one-element
     * array holding 7.
     */
    public TaskResults getPartialResults(long controlId, Object reservedId)
       throws RemoteException, VueRemoteException
    {
        Object[] ids = null;
        if (reservedId != null) {
            if (reservedId instanceof Object[]) {
                ids = (Object[]) reservedId;
            } else {
                ids = new Object[] { reservedId };
            }
        }
        return fileGetPartialResults(controlId, ids);
    }
    /**
     * Get partial results.
     * 
     * @param controlId Control id
     * @exception RemoteException Indicates RMI
     *            exception.
     * @exception VueRemoteException Indicates VUE
     *            exception.
     */
    public native TaskResults fileGetPartialResults(final long controlId,
                                                    final Object[] reservedIds)
        throws RemoteException, VueRemoteException;
    /**
     * Polls about every 100 ms until the duration has passed, the task is cancelled or the thread
     * is interrupted. Whenever more than interval ms have gone by since the last partial result,
     * it adds a Long counted from 1. With duration 1000 and interval 250, partials are added at
     * about 300, 600 and 900 ms, giving results 1 to 3. The object lock is held throughout, so
     * other synchronized calls wait for it.
     */
    public synchronized Object execLengthyTask(long controlId,
                                               long duration,
                                               long interval)
        throws RemoteException, VueRemoteException
    {
        long startTime = System.currentTimeMillis();
        long partialTime = startTime;
        long nextId = 1;
        Task task = new Task();
        // Registered under the control id so the Task can be reached through getTask while the
        // loop runs.
        putTask(controlId, task);
        try {
            System.out.println("execLengthyTask");
            while ((System.currentTimeMillis() - startTime) < duration) {
                // Cancellation is checked once per pass, so it is noticed within about one 100 ms
                // sleep.
                if (task.isCanceled()) {
                    System.out.println("execLengthyTask - canceled");
                    break;
                }
                // The comparison is strict, so a partial result needs more than interval ms to
                // have passed since the previous one.
                if ((System.currentTimeMillis() - partialTime) > interval) {
                    partialTime = System.currentTimeMillis();
                    System.out.println("execLengthyTask - adding partial " 
                                       + "result: " + nextId);
                    task.addResult(new Long(nextId++));
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    // An interrupt ends the loop early; the results gathered so far are still
                    // returned.
                    break;
                }
            }
            System.out.println("execLengthyTask - done");
        } finally {
            // The finally block removes the task whether the loop ended normally, by cancellation
            // or by an exception.
            removeTask(controlId);
        }
        return task.getResults();
    }
    /**
     * Writes the user profile to a temp file, asks the native layer to create a control from it,
     * then records the name and the profile path under the new id and reports the new load. If
     * createVcetControl throws, neither map is touched.
     */
    public synchronized long createControl(final String name,
                                           final UserProfile profile) 
        throws RemoteException, VueRemoteException
    {
        String initFile = null;        
        // generateProfileFile logs IO failures instead of throwing, so a path is returned even
        // when writing the profile failed.
        initFile = generateProfileFile(profile);
        final long controlId = createVcetControl(initFile);
        final Long actualId = new Long(controlId);
        m_vcetContexts.put(actualId, name);
        m_profiles.put(actualId, initFile);
        notifyLoad();
        return controlId;
    }      
    /**
     * Allocates up to 450 one-MiB arrays until memory runs out. It logs how many succeeded, then
     * logs the heap figures through getAvailableMemory. The arrays are referenced only locally, so
     * they become collectable on return.
     */
    private void testMemory()
    {
        int count = 0;
        Object[] array = new Object[450];
        try {
            for (; count < array.length; ++count) {
                array[count] = new byte[1024 * 1024]; 
            }
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        }
        getLogger().info("Allocated " + count + " byte arrays");
        getAvailableMemory();
    }
    private long getAvailableMemory()
    {
        Runtime rt = Runtime.getRuntime();
        final long max = rt.maxMemory();
        final long total = rt.totalMemory();
        final long free = rt.freeMemory();
        getLogger().info("max: " + max / 1024 + ", total: " + total / 1024 + ", free: " + free / 1024);
        // Free headroom is the unallocated part of the heap (max minus total) plus free space
        // inside it, less 5% of max. With max 1000 MiB, total 400 MiB and free 100 MiB, that is
        // 600 + 100 − 50 = 650 MiB, returned in bytes.
        return max - total + free - (max / 20); // reserve 5%
    }
    private int getProcessIndex()
    {
        int retval = 0;
        // Defaults to "0"; a value that is not a number also yields 0, and then no index is added
        // to profile file names.
        String str = System.getProperty("jvueserver.processIndex", "0");
        try {
            retval = Integer.parseInt(str);
        } catch (NumberFormatException ex) {}
        return retval;
    }
    /**
     * Builds the name from the current milliseconds plus a suffix, with the process index inserted
     * when it is positive. With now = 5000 and index 2, the first candidate is "5000.2.tmp". If
     * that exists, it tries "5001.2.tmp", and so on.
     */
    private String generateProfileFile(final UserProfile profile)
    {
        File profileFile = null;
        long now = System.currentTimeMillis();
        String suffix = ".tmp";
        int index = getProcessIndex();
        if (index > 0) {
            suffix = "." + index + suffix;
        }
        do {
            String name = "" + now + suffix;
            profileFile = new File(m_userDir, name);
            // prepare next name in case the first one exists
            ++now;
        } while (profileFile.exists());
        try {
            profileFile.createNewFile();
            // Deletion at JVM exit is a fallback for files that destroyControl never removes.
            profileFile.deleteOnExit();
            profile.write(profileFile);
        } catch (IOException ex) {
            // The failure is only logged; the caller still gets the path and passes it to
            // createVcetControl.
            getLogger().error("Failed to generate temp profile", ex);
        }
        return profileFile.getPath();
    }
    /**
     * The parent must be tracked, otherwise a VueRemoteException is thrown before any native call.
     * The clone inherits the parent's context name, so destroyControls for that name also destroys
     * the clone.
     */
    public synchronized long cloneControl(final long controlId)
        throws RemoteException, VueRemoteException
    {
        String parentName = (String) m_vcetContexts.get(new Long(controlId));
        if (parentName == null) {
            final String msg = "Unknown context: " + controlId;
            throw new VueRemoteException(msg);
        }
        final long controlIdCopy = cloneVcetControl(controlId);
        final Long childControlId = new Long(controlIdCopy);
        m_vcetContexts.put(childControlId, parentName);
        notifyLoad();
        return controlIdCopy;
    }
    /**
     * The native destroy runs first. If it throws, the id stays in both maps and the profile file
     * stays on disk.
     */
    public synchronized void destroyControl(final long controlId)
        throws RemoteException, VueRemoteException
    {
        destroyVcetControl(controlId);
        final Long controlIdVal = new Long(controlId);
        m_vcetContexts.remove(controlIdVal);
        // Only ids made by createControl have a profile entry; for clones this is null and no file
        // is touched.
        String initFile = (String) m_profiles.remove(controlIdVal);
        if (initFile != null) {
            try {
                // Delete the temp profile.
                final File file = new File(initFile);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception ex) {
                // A failed deletion is logged and does not stop the load notification.
                getLogger().error("Failed to delete profile file", ex);
            }
        }
        notifyLoad();
    }
    /**
     * name must be non-null, because it is the receiver of equals. Calling the synchronized
     * destroyControl from here is re-entrant on the same monitor, so it does not block.
     */
    public synchronized void destroyControls(final String name)
        throws RemoteException, VueRemoteException
    {
        // Iterate over a copy since destroyControl removes entries
        for (Iterator i = new HashMap(m_vcetContexts).entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            if (name.equals((String) entry.getValue())) {
                final Long controlId = (Long) entry.getKey();
                destroyControl(controlId.longValue());
            }
        }
    }
    public synchronized native void fileOpen(final long controlId,
                                             final String inputFile, 
                                             final String outputFile,
                                             final int flags,
                                             final String dialogTitle,
                                             final boolean isRedlining)
        throws RemoteException, VueRemoteException;
    private ByteArrayOutputStream compress(final byte[] uncompressed) 
        throws VueRemoteException
    {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            GZIPOutputStream gzout = new GZIPOutputStream(bout);
            gzout.write(uncompressed);
            gzout.flush(); 
            // Closing writes the gzip trailer, which must be done before the bytes are read; the
            // output is the whole input compressed in memory.
            gzout.close();
            return bout;
        } catch (IOException ex) {
            throw new VueRemoteException("Exception while compressing stream", ex);
        }
    }
    /**
     * Static and synchronized, so it locks on the class object rather than on any instance.
     */
    public synchronized static native void initializeLibrary(final String lib3rd,
                                                             final String[] libpath);
    public synchronized native void destroyVcetControl(final long controlId)
        throws RemoteException, VueRemoteException;
    public synchronized native long createVcetControl(final String initFile)
        throws RemoteException, VueRemoteException;
    public synchronized native void updateProfile(final long controlId,
                                                  final WIN_INIENTRY[] entries)
        throws RemoteException, VueRemoteException;
    public synchronized native void
        updateResolvedResources(final long controlId,
                                final PAN_RESOURCEINFO[] entries)
        throws RemoteException, VueRemoteException;
    public synchronized native boolean
        fileIsMetafileAllowed(final long controlId)
        throws RemoteException, VueRemoteException;
    public synchronized native boolean fileUsesMetafile(final long controlId)
        throws RemoteException, VueRemoteException;
    public synchronized native boolean
        fileCreateMetafile(final long controlId,
                           final String fileName)
        throws RemoteException, VueRemoteException;
    public synchronized native long cloneVcetControl(final long controlId)
        throws RemoteException, VueRemoteException;
    /**
     * Called from the constructor; stopThread is its counterpart.
     */
    public synchronized native boolean startThread()
        throws RemoteException, VueRemoteException;
    public synchronized native boolean stopThread()
        throws RemoteException, VueRemoteException;    
    /**
     * Not synchronized itself; the lock is taken inside fileRender. If the native call returns a
     * ByteBuffer, the data was written into m_byteBuffer: flipping sets the limit to the bytes
     * written, and those bytes are copied into a new array. When the size is zero, the ByteBuffer
     * is returned as it is.
     */
    public Object fileRenderC(long controlId, RenderOptions rndOptions,
                              int[] renderableFlags)
        throws RemoteException, VueRemoteException
    {
        String format = rndOptions.getFormat();
        if (m_byteBuffer != null) m_byteBuffer.clear();
        Object buffer = fileRender(controlId, rndOptions, renderableFlags, m_byteBuffer);
        if ((buffer != null) && (buffer instanceof ByteBuffer)) {
            m_byteBuffer.flip();
            int size = m_byteBuffer.limit();
            if (size > 0) {
                byte[] bytes = new byte[size];
                m_byteBuffer.get(bytes);
                buffer = bytes;
            }
        }
        // Only byte arrays in the DIB, WMF, PMF or CMF formats are gzipped; other formats and
        // non-array results are returned unchanged. Comparing on the constants means a null format
        // simply matches none of them.
        if ((buffer instanceof byte[]) && (("DIB".equals(format)) ||
                                           ("WMF".equals(format)) ||
                                           ("PMF".equals(format)) ||
                                           ("CMF".equals(format)))) {
            ByteArrayOutputStream os = compress((byte[]) buffer);
            buffer = null;
            buffer = os.toByteArray();
        }
        return buffer;
    }
    public synchronized native Object
        fileRender(long controlId, RenderOptions rndOptions, int[] renderableFlags,
                   ByteBuffer byteBuffer)
            throws RemoteException, VueRemoteException;
    public synchronized native byte[]
           fileRenderToByte(long controlId, RenderOptions rndOptions, 
                   int[] renderableFlags)
           throws RemoteException, VueRemoteException;
    
    /**
     * From here on, the native methods are synchronized on this object, so each waits for any
     * other synchronized call on the same instance to finish.
     */
    public synchronized native String getStringFileType(long controlId)
        throws RemoteException, VueRemoteException;
    public synchronized native void enableExcessScroll(long controlId, boolean enable)
        throws RemoteException, VueRemoteException;
    public synchronized native Object
        fileGetGlobalAttributeInfo(long controlId, String tagName, Object content)
        throws RemoteException, VueRemoteException;
    public synchronized native PAN_CtlFileInfo
        fileInfoEx(final long controlId, final boolean shallow)
        throws RemoteException, VueRemoteException;
    public synchronized native void
        fileSetPage(final long controlId, final int pageNumber)
        throws RemoteException, VueRemoteException;
    public synchronized native int fileGetPage(final long controlId)
        throws RemoteException, VueRemoteException;
    public synchronized native PAN_RESOURCEINFO[]
        fileGetResourceInfoState(final long controlId)
        throws RemoteException, VueRemoteException;
    public synchronized native PAN_BOOKMARK[]
        fileGetBookmarks(final long controlId)
        throws RemoteException, VueRemoteException;
    public synchronized native PAN_LINK[]
        fileGetLinks(final long controlId)
        throws RemoteException, VueRemoteException;
    public synchronized native int[][]
        fileGetSpreadSheetDimensions(final long controlId)
        throws RemoteException, VueRemoteException;
    public synchronized native PAN_CtlLineStyle[]
        fileGetLineStyleTable(final long controlId)
        throws RemoteException, VueRemoteException;
    public synchronized native int fileGetNumDisplayLists(final long controlId)
        throws RemoteException, VueRemoteException;
    public synchronized native int fileGetBlock(final long controlId)
        throws RemoteException, VueRemoteException;
    public synchronized native PAN_BLOCK[] fileGetBlocksNames(final long controlId)
        throws RemoteException, VueRemoteException;
    public synchronized native void fileSetBlock(final long controlId, final int blockId)
        throws RemoteException, VueRemoteException;
    public synchronized native void
        fileAddEntityHighlight(final long controlId,
                               final PAN_CtlShowEntity[] entities)
        throws RemoteException, VueRemoteException;
    public synchronized native void
        fileRemoveEntityHighlight(final long controlId,
                                  final PAN_CtlShowEntity[] entities)
        throws RemoteException, VueRemoteException;
    public synchronized native void
        fileClearEntityHighlight(final long controlId)
        throws RemoteException, VueRemoteException;
    public synchronized native PAN_VIEW[] fileGetViewsNames(final long controlId)
        throws RemoteException, VueRemoteException;
    public synchronized native PAN_VIEW fileGetView(final long controlId)
        throws RemoteException, VueRemoteException;
    public synchronized native PAN_VIEWPORT[]
        fileGetViewportsState(final long controlId)
        throws RemoteException, VueRemoteException;
    public synchronized native void
        fileSetViewportsState(final long controlId, final PAN_VIEWPORT[] viewportStates)
        throws RemoteException, VueRemoteException;
    public synchronized native PAN_LAYER[] fileGetLayersState(final long controlId)
        throws RemoteException, VueRemoteException;
    public synchronized native void
        fileSetLayersState(final long controlId, final PAN_LAYER[] layers)
        throws RemoteException, VueRemoteException;
    public synchronized native PAN_XREF[] fileGetXRefsState(final long controlId)
        throws RemoteException, VueRemoteException;
    public synchronized native void
        fileSetXRefsState(final long controlId, final PAN_XREF[] xrefs)
        throws RemoteException, VueRemoteException;
    public synchronized native void
        fileSetView(final long controlId, final PAN_VIEW view, final int viewportNumber)
        throws RemoteException, VueRemoteException;
    public synchronized native void
        fileSetRotate(final long controlId, final int angle)
        throws RemoteException, VueRemoteException;
    public synchronized native void
        fileSetFlip(final long controlId, final int flipValue)
        throws RemoteException, VueRemoteException;
    public synchronized native long
        fileGetImageEx(final long controlId, final int mode)
        throws RemoteException, VueRemoteException;
    public synchronized native void
        fileSetImageEx(final long controlId, final int mode, final long image)
        throws RemoteException, VueRemoteException;
    public synchronized native void
        fileSetTileMode(final long controlId, final int mode)
        throws RemoteException, VueRemoteException;
    public synchronized native void
        fileSetBaseFont(final long controlId, final Font font)
        throws RemoteException, VueRemoteException;
    public synchronized native void
        fileEnableModes(final long controlId, final int modes, final boolean flag)
        throws RemoteException, VueRemoteException;
    public synchronized native void
        fileEnableOptions(final long controlId, final int optionsMask,
                          final int optionsValue)
        throws RemoteException, VueRemoteException;
    public synchronized native PAN_CtlSearchInfo
        fileSearch(final long controlId, final PAN_CtlSearchInfo searchInfo)
        throws RemoteException, VueRemoteException;
    public synchronized native String[] fileGetStrings(final long controlId)
        throws RemoteException, VueRemoteException;
    public synchronized native byte[] fileGetDrawingInfo(final long controlId,
                                                         final String formatId,
                                                         final String blockNameUc,
                                                         final PAN_CtlRange range)
        throws RemoteException, VueRemoteException;
    public synchronized native PAN_Format[]
        fileGetConvertFormats(final long controlId)
        throws RemoteException, VueRemoteException;
    public synchronized native String fileConvert(final long controlId,
                                                  ConvertOptions2D options,
                                                  int rasterWidth[])
        throws RemoteException, VueRemoteException;
    public synchronized native String fileConvert3D(final long controlId,
                                                    ConvertOptions3D options)
        throws RemoteException, VueRemoteException;
    /**
     * Takes raw content instead of a control id, so it does not depend on any control created
     * here.
     */
    public synchronized native byte[] convertToWMF(final byte[] content)
        throws RemoteException, VueRemoteException;
    public synchronized native long
        manageDisplayList(final long controlId, final boolean tracking)
        throws RemoteException, VueRemoteException;
    /**
     * The markup methods are keyed by path and name rather than by a control id.
     */
    public synchronized native String[] markupGetList(final String path)
        throws RemoteException, VueRemoteException;
    public synchronized native String markupGetFile(final String path,
                                                    final String name)
        throws RemoteException, VueRemoteException;
    public synchronized native String
        markupSetFile(final String path,
                      final String name,
                      final String url)
        throws RemoteException, VueRemoteException;
    public synchronized native byte[]
        convertMarkup(final long controlId,
                      final String xmlMarkup,
                      byte[] rasterMarkup,
                      MarkupConvertOptions options)
        throws RemoteException, VueRemoteException;    
    /**
     * The native tree stream is always gzipped before it is returned, unlike fileSetHighlightC,
     * which passes a null result through.
     */
    public byte[] fileGet3DTreeStreamC(final long controlId, final int mode, 
                                       final int index)
        throws RemoteException, VueRemoteException
    {
        byte[] binaryData = fileGet3DTreeStream(controlId, mode, index);
        ByteArrayOutputStream os = compress(binaryData);
        binaryData = null;
        binaryData = os.toByteArray();
        return binaryData;
    }
    public synchronized native byte[]
        fileGet3DTreeStream(final long controlId, final int mode, final int index)
        throws RemoteException, VueRemoteException;
    public synchronized native String
        fileGet3DMesh(final long controlId, final int index, 
                      final boolean hiddenEntity, final byte units)
        throws RemoteException, VueRemoteException;
    public synchronized native String
        fileGet3DJetMesh(final long controlId, final int index, 
                         final double resolution, final boolean triangulate,
                         final boolean hiddenEntity, final byte units)
        throws RemoteException, VueRemoteException;
    public synchronized native String
        fileGet3DJetMeshTriangles(final long controlId, 
                                  final int index,
                                  final int triangleCount, 
                                  final boolean triangulate,
                                  final boolean getTriangles, 
                                  final byte units)
        throws RemoteException, VueRemoteException;    
    /**
     * Gzips the native model data for all requests in a single pass before returning it.
     */
    public byte[] fileGet3DModelDataC(final long controlId, final int index,
                                      final ModelDataRequest[] requests,
                                      final boolean hiddenEntity,
                                      final boolean useSophiaTriangles,
                                      final byte units)
        throws RemoteException, VueRemoteException
    {
        byte[] binaryData = 
            fileGet3DModelData(controlId, index, requests, 
                               hiddenEntity, useSophiaTriangles, units);
        ByteArrayOutputStream os = compress(binaryData);
        binaryData = null;
        binaryData = os.toByteArray();
        return binaryData;
    }
    public synchronized native byte[]
        fileGet3DModelData(final long controlId, final int index,
                           final ModelDataRequest[] requests,
                           final boolean hiddenEntity,
                           final boolean useSophiaTriangles,
                           final byte units)
              throws RemoteException, VueRemoteException;
    public synchronized native String
        fileGet3DJetMeshes(final long controlId, final int[] bracketTree,
                           final int[] lowerSpan, final int[] upperSpan)
        throws RemoteException, VueRemoteException;
    public synchronized native PAN_CtlCompareFile
        fileCompare3DModel(final long controlId, 
        		           final PAN_CtlCompareFile mode,
                           final String filePathA, 
                           final String filePathB)
        throws RemoteException, VueRemoteException;
    public synchronized native void
        fileEndCompare(final long controlId, final int result)
        throws RemoteException, VueRemoteException;
    public synchronized native PAN_CtlImportFile
        fileImport3DModel(final long controlId, 
 	   		              final PAN_CtlImportFile importMode,
 	   		              final String filePathC, 
 	   		              final String filePathD)
        throws RemoteException, VueRemoteException;
    public synchronized native byte[]
        fileGet3DEntityAttributes(final long controlId, final int[] bracketTree)
        throws RemoteException, VueRemoteException;
    public synchronized native void
        fileShow3DEntity(final long controlId, final int bracketTree,
                         Vue3DShowEntity[] showEntity)
        throws RemoteException, VueRemoteException;
    public synchronized native double[]
        fileGet3DModelViewTransform(final long controlId)
        throws RemoteException, VueRemoteException;
    public synchronized native void
        fileSet3DState(final long controlId, TreeModifier entityStates)
        throws RemoteException, VueRemoteException;
    public synchronized native void
        fileRestore3DState(final long controlId, int[] entitiesWithSubtree)
        throws RemoteException, VueRemoteException;
    public synchronized native PAN_CtlMinimumDistance
        fileGet3DMinimumDistance(final long controlId, final int index,
                                 final PAN_CtlEntityHeader[] enthdrListA,
                                 final PAN_CtlEntityHeader[] enthdrListB)
        throws RemoteException, VueRemoteException;
    public synchronized native void
        fileSimplifyModel(final long controlId, 
        		          final PAN_CtlReleaseData releaseData)
        throws RemoteException, VueRemoteException;
    /**
     * Returns TaskResults, the same type that fileGetPartialResults returns.
     */
    public synchronized native TaskResults
        fileGet3DCollisions(final long controlId,
        		            final int options,
        		            final PAN_CtlEntityHeader[] p_entityHeaders1,
        		            final PAN_CtlEntityHeader[] p_entityHeaders2,
        		            final double tolerance,
        		            final boolean p_optionFlag1,
        		            final boolean p_optionFlag2,
           		            final TreeModifier p_savedSubtrees)
        throws RemoteException, VueRemoteException;
    public synchronized native byte[]
        fileGetEntityDefinitions(final long controlId)
        throws RemoteException, VueRemoteException;
    public synchronized native byte[]
        fileGetExtentsForEntityRange(final long controlId, 
        	                         final String sourcedataFileName,
        	                         final int first, 
        	                         final int last)
        throws RemoteException, VueRemoteException;
    public synchronized native double
        fileGetMinAcuteAngle(final long controlId, 
        		             final String inputStream)
        throws RemoteException, VueRemoteException;
    public synchronized native EntityListData[]
        fileGetEntityLists(final long controlId, EntityListData[] listTypes)
        throws RemoteException, VueRemoteException;
    public synchronized native void
        fileSetEntityAttributes(long controlId, String[] handles, 
        		                Hashtable[] attributes)
        throws RemoteException, VueRemoteException;
    public synchronized native String[]
        fileExtractTo(long controlId, String directoryPath)
        throws RemoteException, VueRemoteException;
    /**
     * A null from the native call is returned as null without compression; any other result is
     * gzipped.
     */
    public byte[] fileSetHighlightC(long controlId, Vec2DShowEntity[] showEntity)
        throws RemoteException, VueRemoteException
    {
        byte[] binaryData = fileSetHighlight(controlId, showEntity);
        
        if (binaryData == null) return null;
        
        ByteArrayOutputStream os = compress(binaryData);
        binaryData = null;
        binaryData = os.toByteArray();
        return binaryData;
    }
    public synchronized native byte[]
        fileSetHighlight(long controlId, Vec2DShowEntity[] showEntity)
        throws RemoteException, VueRemoteException;
    public synchronized native Pan2DHitInfo
        fileGetHits(long controlId, PAN_Snap snap)
        throws RemoteException, VueRemoteException;
    public synchronized native void
        fileReleaseCachedData(long controlId, 
        		              int options)
        throws RemoteException, VueRemoteException;
    public synchronized native DRCViolation[]
        fileGetDRCViolationDetails(long controlId,
        		                   DRCViolation[] drcViolations)
        throws RemoteException, VueRemoteException;
    /**
     * Like fileGet3DCollisions, this returns TaskResults rather than a plain array.
     */
    public synchronized native TaskResults
        fileGetDesignRuleViolations(long controlId, 
        		                    DRCRequest request)
        throws RemoteException, VueRemoteException;
    public synchronized native int
        fileGetPageForEntity(long controlId,
        		             String sourcedataFileName,
        		             String inputStream)
        throws RemoteException, VueRemoteException;
    /**
     * Metafile bands are fetched one at a time with fileGetMetafileBand, using the same metafile
     * number.
     */
    public synchronized native int
        fileGetMetafileBandCount(long controlId,
                                 int metafileNumber)
        throws RemoteException, VueRemoteException;
    public synchronized native byte[]
        fileGetMetafileBand(long controlId,
                            int metafileNumber,
                            int bandNumber)
        throws RemoteException, VueRemoteException;
    public synchronized native BandListData[]
        fileGetMetafileBandListData(long controlId, 
                                    BandListData[] bandLists)
        throws RemoteException, VueRemoteException;
    public synchronized native Vec2DMinimumDistance
        fileGetMinimumDistance(long controlId, Vec2DMinimumDistance minDistData)
        throws RemoteException, VueRemoteException;
    public synchronized native boolean
        fileProcessSymbolLibrary(long controlId, SymbolLibraryRequest symLib)
        throws RemoteException, VueRemoteException;
    public synchronized native boolean fileIsPasswordProtected(long controlId)
        throws RemoteException, VueRemoteException;
    public synchronized native Object[]
        fileGetBomAttributes(long controlId, boolean unused)
        throws RemoteException, VueRemoteException;
    public synchronized native Object[]
        fileGetBom(long controlId, String[] attrList, boolean syntax)
        throws RemoteException, VueRemoteException;
    /**
     * Takes no control id, unlike the file methods around it.
     */
    public synchronized native void invalidatePrivilegeManager()
        throws RemoteException, VueRemoteException;
    public synchronized native boolean fileIsPrintingUsesDIB(long controlId)
        throws RemoteException, VueRemoteException;

}
